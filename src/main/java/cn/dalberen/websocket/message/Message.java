/*
 * Empty interface with no methods, used as a shared message type.
 */
package cn.dalberen.websocket.message;

public interface Message {

}
