/*
 * Notifies a caller, with no arguments, that a download step ended.
 */
package tech.talbenor.modules.download;

public interface ICallback {

	void callBack();

}
