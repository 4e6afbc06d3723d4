package sv.cppgservlet;

import java.util.EventObject;

 /**
 * Event about a credential.  The valid field of the event tells whether
 * the credential is valid.
 */
public class CredentialEvent
    extends EventObject
{

  /**   Set to true if the credential is valid, false otherwise    */
  boolean valid = false;

  public CredentialEvent(Object source)
  {
    super(source);
  }

  /**
   * A new event reports false from getValid until setValid(true) is called.
   */
  public boolean getValid() { return valid; }
  public void setValid(boolean valid) {this.valid = valid; }
}
