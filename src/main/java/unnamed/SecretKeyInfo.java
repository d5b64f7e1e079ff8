/*
 * Extends KeyInfo without adding any members.
 */
package unnamed;

public interface SecretKeyInfo extends KeyInfo {

}
