/*
 * Stand-in for the PassGuard SDK's native library libPassGuard.so (not served by any registry).
 * LoginActivity, ModifyPasswordActivity and ModifyPhoneActivity load it before PassGuardEdit is
 * used; the stand-in PassGuardEdit (stubs/java/cn/passguard) does its work in Java, so the library
 * holds nothing. The build compiles it for the machine it runs on (target/native).
 */
