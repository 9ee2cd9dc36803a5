package app.ui.tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.TaxDefaults;
import app.ui.MainActivity;

import com.facebook.ads.AdView;

import net.jalvilio.incometaxcalculator.R;
import net.jalvilio.incometaxcalculator.app.App;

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
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        calculator = (TaxCalculatorFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(TextView field, String text) {
        field.setText(text);
        idle();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private void pickYear(int position) {
        calculator.yearSpinner.setSelection(position);
        idle();
    }

    private void pickAge(int position) {
        calculator.ageSpinner.setSelection(position);
        idle();
    }

    private void switchRegime(boolean newRegime) {
        calculator.regimeSwitch.setChecked(newRegime);
        idle();
    }

    @Test
    public void incomeTabAddsSalaryHouseAndOtherIncome() {
        assertEquals(View.VISIBLE, calculator.incomeLayout.getVisibility());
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
        assertEquals("50,000", text(calculator.standardDeduction));
        type(calculator.professionalTax, "2500");
        type(calculator.deduction80C, "150000");
        type(calculator.deduction80D, "25000");
        type(calculator.deduction80CCD, "50000");
        type(calculator.deduction80CCD2, "10000");
        type(calculator.hraDeduction, "100000");
        assertEquals("387,500", text(calculator.totalDeductions));
        assertEquals("387,500", text(calculator.outDeductions));
    }
}
