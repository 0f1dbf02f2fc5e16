/*
 * Turns Serializable objects into strings and back, using Java serialization plus an encoding that
 * maps each 4-bit half of a byte to one of the letters 'a' to 'p'. serialize writes the object
 * graph and passes the bytes to encodeBytes. deserialize reverses this with decodeBytes and
 * readObject. Failures are rethrown unchanged rather than wrapped.
 */
package com.teltevik.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {
 
    public static String serialize(Serializable obj) {
        if (obj == null) {
            // Null becomes an empty string, which deserialize turns back into null.
            return "";
        }
        try {
            ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
            ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
            objStream.writeObject(obj);
            objStream.close();
            return encodeBytes(serialObj.toByteArray());
        } catch (Exception e) {
        	throw sneakyRethrow(e);
        }
    }

    public static Object deserialize(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
        	Object result = null;
            ByteArrayInputStream serialObj = new ByteArrayInputStream(
                    decodeBytes(str));
            ObjectInputStream objStream = new ObjectInputStream(serialObj);
            result = objStream.readObject();
            
            return result;
        } catch (Exception e) {
            throw sneakyRethrow(e);
        }
    }

    public static String encodeBytes(byte[] bytes) {
        StringBuffer strBuf = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            // High nibble first, then low; the byte 0x3C gives 'd' then 'm', so each byte takes
            // two characters.
            strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
            strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
        }

        return strBuf.toString();
    }

    public static byte[] decodeBytes(String str) 
    {
        // Expects an even-length string of the letters 'a' to 'p'; with an odd length, charAt(i+1)
        // throws on the last pass.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i+=2) 
        {
            char c = str.charAt(i);
            bytes[i/2] = (byte) ((c - 'a') << 4);
            c = str.charAt(i+1);
            // Adds the low nibble to the shifted high nibble; for "dm", 3 shifted left by 4 is 48,
            // plus 12 gives 60, which is 0x3C.
            bytes[i/2] += (c - 'a');
        }
        return bytes;
    }

    // Rethrows the original exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // This method never returns normally, so callers can place throw before the call to end
        // the catch block.
        throw (T) thrown;
    }

}
