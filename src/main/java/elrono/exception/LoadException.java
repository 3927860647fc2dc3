/*
 * Checked exception signalling a failed load, with an optional message.
 */
package elrono.exception;

public class LoadException extends Exception{

  public LoadException(){
    super();
  }

  public LoadException(String aMesaage){
    super(aMesaage);
  }

}
