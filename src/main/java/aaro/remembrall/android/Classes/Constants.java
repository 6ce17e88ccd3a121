/*
 * Holds app-wide string values: eight encrypted values, a file name and two key names.
 */
package aaro.remembrall.android.Classes;

public class Constants {

    /**
     * These fields are static but not final, so they are shared values that any class can reassign
     * at runtime.
     */
    public static String encryptedValueA = "g7f0GNIR5+3qbJgmfSJKp+9UuUEDRUrL7h42JO6trtvuY3wDqqVqSRpHwAEberT8jfLS24sTQWBpTaHbFHxCGg==";
    public static String encryptedValueB = "g7f0GNIR5+3qbJgmfSJKp+9UuUEDRUrL7h42JO6trtvuY3wDqqVqSRpHwAEberT8cv+W8Jf5/5bizx+3EdSJpQ==";
    public static String encryptedValueC = "g7f0GNIR5+3qbJgmfSJKp+9UuUEDRUrL7h42JO6trtvuY3wDqqVqSRpHwAEberT8bNHW6t6Rv9h3gR50HPFGsQ==";
    public static String encryptedValueD = "g7f0GNIR5+3qbJgmfSJKp+9UuUEDRUrL7h42JO6trtvuY3wDqqVqSRpHwAEberT864NQD2EUigFIHoW91+9F6Q==";
    public static String encryptedValueE = "g7f0GNIR5+3qbJgmfSJKp+9UuUEDRUrL7h42JO6trtvuY3wDqqVqSRpHwAEberT8veOiSac4Tt6+fkWkxGHlKE+YXGUMVmvvCSiYFCtrFB8=";
    public static String encryptedValueF = "g7f0GNIR5+3qbJgmfSJKp+9UuUEDRUrL7h42JO6trtvuY3wDqqVqSRpHwAEberT8v/G/sqUc6M1bghGP9pbd1w==";
    public static String encryptedValueG = "g7f0GNIR5+3qbJgmfSJKp+9UuUEDRUrL7h42JO6trtvuY3wDqqVqSRpHwAEberT8mg5RwvFapmM4U1Mu/tiRMA==";
    public static String encryptedValueH = "g7f0GNIR5+3qbJgmfSJKp+9UuUEDRUrL7h42JO6trtvuY3wDqqVqSRpHwAEberT8A8f4M10LgMuBhHb6gHUd/Q==";
    public static String smFileName = "file_SM";
    public static String inAppPaidKey = "InAppPaid";
    public static String inAppPaidOnKey = "InAppPaidOn";
}
