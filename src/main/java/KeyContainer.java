public interface KeyContainer
{
  /*
   * constant strings used in class
   */
  static final String SUITE_LIST = "SN1.0SN1.0SN1.0S.SN9.0SN3.0SN.05";

  /*
   * constant variables used in class
   */
  static final String DEFAULT_CIPHER_SUITE = "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256";
  static final int MAX_PENDING = 100;
  static final int KEY_SIZE_BITS = 128;
  static final int HASH_SIZE = 32;
}
