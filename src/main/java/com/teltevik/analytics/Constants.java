/*
 * Holds fixed values for the analytics code: a log tag, the package name, one permission name, and
 * the schema of two local database tables. Each table's nested classes group its name, its ordered
 * column list, and each column's name and SQL type fragment. The only value computed at runtime is
 * PACKAGE_NAME, which is read through reflection when the class loads. Everything else is a
 * compile-time constant.
 */
package com.teltevik.analytics;

public class Constants {
    public static final String TAG = "TeltevikAnalytics";

    /**
     * The name of this class's package.
     */
    public static final String PACKAGE_NAME = (Constants.class.getPackage().getName());

    /**
     * A collection of permission names.
     */
    public class Permission {
        public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    }

    public static class Database {
        /**
         * Schema version number, kept next to the two table definitions it covers.
         */
        public static final int VERSION = 4;

        public static class ErrorsPayloadTable {
            public static final String NAME = "errors_payload_table";
            /**
             * Column names in declaration order, id then payload, so a query projecting this array
             * returns the columns in that order.
             */
            public static final String[] FIELD_NAMES = new String[] { Fields.Id.NAME, Fields.Payload.NAME };

            public static class Fields {

                public static class Id {
                    public static final String NAME = "id";
                    /**
                     * SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY, and with it,
                     * row ids keep growing and are not reused after rows are deleted.
                     */
                    public static final String TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";
                }

                public static class Payload {
                    public static final String NAME = "payload";
                    public static final String TYPE = " TEXT";
                }
            }
        }

        public static class PayloadTable {
            public static final String NAME = "payload_table";
            /**
             * These are the same two columns as the errors table, followed by the hash column, in
             * that order.
             */
            public static final String[] FIELD_NAMES = new String[] { Fields.Id.NAME, Fields.Payload.NAME,
                Fields.PayloadHash.NAME };

            public static class Fields {

                public static class Id {
                    public static final String NAME = "id";
                    public static final String TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";
                }

                public static class Payload {
                    public static final String NAME = "payload";
                    public static final String TYPE = " TEXT";
                }

                public static class PayloadHash {
                    public static final String NAME = "payload_hash";
                    /**
                     * UNIQUE makes inserting a second row with an existing payload_hash violate
                     * the constraint, so each hash value can appear in at most one row.
                     */
                    public static final String TYPE = " INTEGER UNIQUE";
                }
            }
        }
    }

}
