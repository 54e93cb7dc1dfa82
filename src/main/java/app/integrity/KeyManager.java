/*
 * Contract for one stored key: check readiness and presence, and create, delete or fetch it, each
 * call failing with KeyManagerException.
 */
package app.integrity;

import java.security.Key;

public interface KeyManager {

  boolean isReady() throws KeyManagerException;

  void deleteKey() throws KeyManagerException;

  void createKey() throws KeyManagerException;

  boolean hasKey() throws KeyManagerException;

  Key getKey() throws KeyManagerException;
  
}
