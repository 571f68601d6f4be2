package dk.cyvatec.JavaTunes;

/**
 *	This interface defines the methods a controller class must implement
 *	to be able to receive messages from a wiew class.
 */
interface MessageReceiver
{

	/**
	 *	This method is used to pass integers between the views and the controller
	 */
	public void sendMessage(Object data, String dataName);
}
