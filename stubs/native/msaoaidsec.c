/* Stand-in for the OAID service's native library libmsaoaidsec.so (not served): an empty shared
 * library, so that MainActivity's System.loadLibrary("msaoaidsec") succeeds on this machine; the
 * com.bun.miitmdid stand-in answers for the service itself. */
void msaoaidsec_stand_in(void) {
}
