/*
 * Declares one operation for components that can be told to end their work.
 */
package com.teltevik.service;

public interface IStoppableService {
     void stop();
}
