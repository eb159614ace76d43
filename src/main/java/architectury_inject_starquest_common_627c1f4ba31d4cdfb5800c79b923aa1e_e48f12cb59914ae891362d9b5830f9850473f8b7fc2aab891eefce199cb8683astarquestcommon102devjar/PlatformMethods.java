/*
 * Returns the loader target name as the fixed string "neoforge"; it has no parameters or state.
 */
package architectury_inject_starquest_common_627c1f4ba31d4cdfb5800c79b923aa1e_e48f12cb59914ae891362d9b5830f9850473f8b7fc2aab891eefce199cb8683astarquestcommon102devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }

}
