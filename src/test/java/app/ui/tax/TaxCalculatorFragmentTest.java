/*
 * Exercises the calculator screen under Robolectric: values are typed or picked, the main looper
 * is drained so listeners recompute, and the shown figures are compared with worked numbers. The
 * tests cover the three tabs, the range filters, the saving and restoring of deductions across the
 * regime switch, the slab, rebate, surcharge and cess arithmetic, and the banner. Each test starts
 * from a fresh activity, with TaxDefaults emptied by launch.
 */
package app.ui.tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.TaxDefaults;
import app.ui.MainActivity;

import com.facebook.ads.AdView;

import net.jalvilio.incometaxcalculator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaxCalculatorFragmentTest {
    private MainActivity activity;
    private TaxCalculatorFragment calculator;

    @Before
    public void launch() {
        // TaxDefaults lives for the whole process; each test starts as a fresh install would.
        TaxDefaults.standardDeduction = TaxDefaults.professionalTax = TaxDefaults.deduction80C = "";
        TaxDefaults.deduction80D = TaxDefaults.hraDeduction = TaxDefaults.deduction80CCD = "";
        TaxDefaults.deduction80CCD2 = TaxDefaults.houseIncome = "";
        // setupActivity brings MainActivity up to resumed, and idling lets its calculator commit
        // finish before the fragment is looked up.
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        calculator = (TaxCalculatorFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Setting the whole text still passes it through the field's input filters, and the looper
     * then lets listeners run.
     */
    private static void type(TextView field, String text) {
        field.setText(text);
        idle();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    private void switchRegime(boolean newRegime) {
        calculator.regimeSwitch.setChecked(newRegime);
        idle();
    }

    @Test
    public void incomeTabAddsSalaryHouseAndOtherIncome() {
        assertEquals(View.VISIBLE, calculator.incomeLayout.getVisibility());
        // Gross is 600,000 - 50,000 + 20,000 = 570,000, so a negative house income lowers it, and
        // it is shown with grouping separators.
        type(calculator.salaryIncome, "600000");
        type(calculator.houseIncome, "-50000");
        type(calculator.otherIncome, "20000");
        assertEquals("570,000", text(calculator.grossIncome));
        assertEquals("570,000", text(calculator.outGrossIncome));
    }

    @Test
    public void deductionTabAddsEveryDeductionToTheStandardDefault() {
        calculator.tabs.getTabAt(1).select();
        idle();
        assertEquals(View.VISIBLE, calculator.deductionLayout.getVisibility());
        assertEquals(View.GONE, calculator.incomeLayout.getVisibility());
        // With nothing typed, the standard deduction shows its 50,000 default.
        assertEquals("50,000", text(calculator.standardDeduction));
        type(calculator.professionalTax, "2500");
        type(calculator.deduction80C, "150000");
        type(calculator.deduction80D, "25000");
        type(calculator.deduction80CCD, "50000");
        type(calculator.deduction80CCD2, "10000");
        type(calculator.hraDeduction, "100000");
        // 50,000 + 2,500 + 150,000 + 25,000 + 50,000 + 10,000 + 100,000 = 387,500.
        assertEquals("387,500", text(calculator.totalDeductions));
        assertEquals("387,500", text(calculator.outDeductions));
    }

    @Test
    public void rangeFiltersKeepValuesInsideAndRefuseValuesOutside() {
        // A refused edit leaves the field empty: 200000 and 2501 lie outside their fields' ranges
        // while 150000 fits, and "12a" is not a number.
        type(calculator.deduction80C, "200000");
        assertEquals("", text(calculator.deduction80C));
        type(calculator.deduction80C, "150000");
        assertEquals("150000", text(calculator.deduction80C));
        type(calculator.professionalTax, "2501");
        assertEquals("", text(calculator.professionalTax));
        type(calculator.salaryIncome, "12a");
        assertEquals("", text(calculator.salaryIncome));
        // A loss is typed one key at a time, starting from a lone minus.
        calculator.houseIncome.getText().append("-");
        assertEquals("-", text(calculator.houseIncome));
        calculator.houseIncome.getText().append("5");
        assertEquals("-5", text(calculator.houseIncome));
        // -200001 falls below the house income range, and a lone minus is refused in salary, whose
        // range has no negatives.
        type(calculator.houseIncome, "-200001");
        assertEquals("", text(calculator.houseIncome));
        type(calculator.salaryIncome, "-");
        assertEquals("", text(calculator.salaryIncome));
    }

    @Test
    public void newRegimeSavesClearsAndDisablesDeductionsAndOldRegimeRestoresThem() {
        // Year position 2 is one that shows the regime switch.
        pick(calculator.yearSpinner, 2);
        assertEquals(View.VISIBLE, calculator.regimeLayout.getVisibility());
        type(calculator.deduction80C, "100000");
        type(calculator.houseIncome, "-20000");
        // Going to the new regime saves 80C into TaxDefaults, clears and disables the deduction
        // and house income fields, hides the age group and gives the 80C label the disabled
        // colour.
        switchRegime(true);
        assertEquals("100000", TaxDefaults.deduction80C);
        assertEquals("", text(calculator.deduction80C));
        assertEquals("", text(calculator.standardDeduction));
        assertEquals("", text(calculator.houseIncome));
        assertFalse(calculator.deduction80C.isEnabled());
        assertEquals(View.GONE, calculator.ageLayout.getVisibility());
        assertEquals(calculator.getResources().getColor(R.color.colorTextDisable), calculator.lblDeduction80C.getCurrentTextColor());
        // Under the new regime house income can no longer be negative.
        type(calculator.houseIncome, "-1");
        assertEquals("", text(calculator.houseIncome));
        // Picking another year under the new regime keeps the saved values and the old default.
        pick(calculator.yearSpinner, 1);

        // Back on the old regime, the saved 100000 and -20000 return as typed, the standard
        // deduction gets its 50,000 default again, and the fields and age group come back.
        switchRegime(false);
        assertEquals("100000", text(calculator.deduction80C));
        assertEquals("50,000", text(calculator.standardDeduction));
        assertEquals("-20000", text(calculator.houseIncome));
        assertTrue(calculator.deduction80C.isEnabled());
        assertEquals(View.VISIBLE, calculator.ageLayout.getVisibility());
    }

    @Test
    public void taxTabShowsSlabsCessTotalAndPayableAfterTds() {
        calculator.tabs.getTabAt(2).select();
        idle();
        assertEquals(View.VISIBLE, calculator.taxLayout.getVisibility());
        // Deductions are 50,000 standard plus 150,000 = 200,000, so 800,000 is taxable: 5% of
        // 250,000 gives 12,500, and 20% of the 300,000 above 500,000 gives 60,000, for 72,500 in
        // all.
        type(calculator.salaryIncome, "1000000");
        type(calculator.deduction80C, "150000");
        assertEquals("200,000", text(calculator.totalDeductions));
        assertEquals("800,000", text(calculator.outTaxableIncome));
        assertEquals("12,500", text(calculator.taxSlab2));
        assertEquals("60,000", text(calculator.taxSlab3));
        // Taxable income stays below the fourth row's start, so that row is hidden.
        assertEquals(View.GONE, calculator.taxSlab4Layout.getVisibility());
        assertEquals("72,500", text(calculator.taxCalculated));
        assertEquals("0", text(calculator.rebate));
        assertEquals("0", text(calculator.surcharge));
        // Cess is 4% of 72,500 = 2,900, which gives 75,400, and TDS of 10,000 leaves 65,400
        // payable.
        assertEquals("2,900", text(calculator.heCess));
        assertEquals("75,400", text(calculator.taxTotal));
        type(calculator.tdsPaid, "10000");
        assertEquals("65,400", text(calculator.taxPayable));
        assertEquals("65,400", text(calculator.outTaxPayable));
    }

    @Test
    public void newRegimeTaxUsesSevenSlabs() {
        pick(calculator.yearSpinner, 1);
        // The new regime clears the standard deduction, so all of 1,300,000 is taxed: 12,500 +
        // 25,000 + 37,500 + 50,000 over the 5% to 20% rows, plus 25% of 50,000 = 12,500 in row
        // six, is 137,500, and 4% cess makes 143,000.
        switchRegime(true);
        type(calculator.salaryIncome, "1300000");
        assertEquals("1,300,000", text(calculator.outTaxableIncome));
        assertEquals("12,500", text(calculator.taxSlab6));
        assertEquals(View.VISIBLE, calculator.taxSlab6Layout.getVisibility());
        assertEquals(View.GONE, calculator.taxSlab7Layout.getVisibility());
        assertEquals("137,500", text(calculator.taxCalculated));
        assertEquals("143,000", text(calculator.taxTotal));
        // At 1,600,000, row six is full at 62,500, and 30% of the 100,000 above 1,500,000 fills
        // row seven, giving 217,500.
        type(calculator.salaryIncome, "1600000");
        assertEquals(View.VISIBLE, calculator.taxSlab7Layout.getVisibility());
        assertEquals("1,500,000 and above", text(calculator.slab7Label));
        assertEquals("217,500", text(calculator.taxCalculated));
    }

    @Test
    public void yearAndAgeGroupSetTheDefaultRowsAndExemptLimit() {
        // Age position 1 exempts up to 300,000, so the taxable 700,000 gives 5% of 200,000 =
        // 10,000 plus 20% of 200,000 = 40,000.
        pick(calculator.ageSpinner, 1);
        assertEquals(View.GONE, calculator.regimeLayout.getVisibility());
        type(calculator.salaryIncome, "750000");
        assertEquals("700,000", text(calculator.outTaxableIncome));
        assertEquals("300,000 - 500,000", text(calculator.slab2Label));
        assertEquals("50,000", text(calculator.taxCalculated));

        // Age position 2 exempts up to 500,000, so the 5% row goes and only 40,000 at 20% remains.
        pick(calculator.ageSpinner, 2);
        assertEquals(View.GONE, calculator.taxSlab2Layout.getVisibility());
        assertEquals("40,000", text(calculator.taxCalculated));

        pick(calculator.yearSpinner, 2);
        // Under the new regime all of 750,000 is taxed: 12,500 at 5% plus 25,000 at 10%.
        switchRegime(true);
        assertEquals("", text(calculator.standardDeduction));
        assertEquals("750,000", text(calculator.outTaxableIncome));
        assertEquals("37,500", text(calculator.taxCalculated));
        // The year's default standard deduction follows the regime chosen when the year is picked.
        pick(calculator.yearSpinner, 0);
        assertEquals("50,000", text(calculator.standardDeduction));
        assertEquals(View.VISIBLE, calculator.ageLayout.getVisibility());
    }

    @Test
    public void rebateCancelsTaxUpToTwelveThousandFiveHundredOnly() {
        // A taxable 500,000 gives 12,500 of tax, which the rebate cancels fully.
        type(calculator.salaryIncome, "550000");
        assertEquals("12,500", text(calculator.taxCalculated));
        assertEquals("12,500", text(calculator.rebate));
        assertEquals("0", text(calculator.taxPayable));
        // A taxable 510,000 adds 2,000 at 20%, so 14,500 gets no rebate, and 4% cess brings it to
        // 15,080.
        type(calculator.salaryIncome, "560000");
        assertEquals("14,500", text(calculator.taxCalculated));
        assertEquals("0", text(calculator.rebate));
        assertEquals("15,080", text(calculator.taxPayable));
    }

    @Test
    public void surchargeIsTenPercentAboveFiftyLakhAndFifteenAboveOneCrore() {
        // On a taxable 6,000,000, 112,500 up to 1,000,000 plus 30% of 5,000,000 gives 1,612,500;
        // the 10% surcharge is 161,250, and 4% cess on both gives 1,844,700.
        type(calculator.salaryIncome, "6050000");
        assertEquals("1,612,500", text(calculator.taxCalculated));
        assertEquals("161,250", text(calculator.surcharge));
        assertEquals("1,844,700", text(calculator.taxTotal));
        // A taxable 5,000,000 exactly draws no surcharge.
        type(calculator.salaryIncome, "5050000");
        assertEquals("0", text(calculator.surcharge));
        // On a taxable 11,000,000, tax of 3,112,500 draws 15% = 466,875, and cess brings the total
        // to 3,722,550.
        type(calculator.salaryIncome, "11050000");
        assertEquals("466,875", text(calculator.surcharge));
        assertEquals("3,722,550", text(calculator.taxTotal));
    }

    @Test
    public void bannerIsPlacedInItsContainer() {
        ViewGroup banner = calculator.getView().findViewById(R.id.look_like_banner);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
