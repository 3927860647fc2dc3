package elrono.exception;

/**
 * Checked exception for validation failures, with an optional message.
 */
public class ValidationException extends Exception{

  /**
   * Constructor for ValidationException.
   */
  public ValidationException(){
    super();
  }

  /**
   * Constructor for ValidationException.
   */
  public ValidationException(String aMessage){
    super(aMessage);
  }

}
