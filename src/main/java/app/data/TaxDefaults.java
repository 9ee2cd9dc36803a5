package app.data;

/**
 * Deduction and house-income values saved while the new regime clears those fields, and brought
 * back when the old regime is chosen again.
 */
public class TaxDefaults {
    public static String standardDeduction = "";
    public static String professionalTax = "";
    public static String deduction80C = "";
    public static String deduction80D = "";
    public static String hraDeduction = "";
    public static String deduction80CCD = "";
    public static String deduction80CCD2 = "";
    public static String houseIncome = "";
}
