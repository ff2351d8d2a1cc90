package ca.fenvilin.authentication.models;

/**
 * Activation Exceptions are thrown when problems are encountered during Account Activations.
 */
public class ActivationException extends Exception {

  /**
   * Creates a new ActivationException with the error message.
   * @param message error code describing the problem
   */
  ActivationException(String message) {
    // The message holds the error code. The constructor is package-private, so only the models
    // package creates these.
    super(message);
  }

}
