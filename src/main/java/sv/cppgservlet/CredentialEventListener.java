/*
 * Receives CredentialEvent notifications, each carrying whether a credential is valid.
 */
package sv.cppgservlet;

import java.util.EventListener;

public interface CredentialEventListener
    extends EventListener
{
  public void credentialEventOccurred(CredentialEvent ce);
}
