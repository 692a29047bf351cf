/*
 * Interface for linking an implementation to a next Handler and passing it String requests.
 */
package tech.talbenor.modules.aivoice;

public interface Handler {
    public void setNextHandler (Handler nextHandler);
    public void handlerRequest(String request);
}
