/*
 * Drives an Android income tax screen where three tabs switch between income, deduction and tax
 * panels. Every edit to a watched field, spinner choice or regime toggle funnels into recalculate,
 * which rebuilds the whole result chain. recalculate sums incomes and deductions into disabled
 * display fields and reads taxable income back from outTaxableIncome. It then applies either the
 * inline new-regime slab table or updateOldRegimeSlabs, followed by rebate, surcharge, cess and
 * TDS. enableDeductions and disableDeductions toggle the deduction inputs between regimes, saving
 * and restoring their text through the static fields of TaxDefaults, with watchers detached around
 * their bulk setText calls.
 */
package app.ui.tax;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ads.BannerLoader;
import app.ads.RangeFilter;
import app.data.TaxDefaults;
import app.util.AmountParser;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;

import net.jalvilio.incometaxcalculator.R;
import net.jalvilio.incometaxcalculator.app.App;

/**
 * Holds the bound views and the three selection values that recalculate reads. All working state
 * lives in these fields and in the static fields of TaxDefaults, so the methods below rely on
 * onCreateView having bound every view first.
 */
public class TaxCalculatorFragment extends Fragment {
    public Context context;
    public TabLayout tabs;
    /**
     * Result fields written by recalculate and disabled for typing in onCreateView, apart from
     * tdsPaid, which is user input subtracted at the very end.
     */
    public EditText grossIncome, totalDeductions, taxCalculated, rebate, taxAfterRebate, surcharge, heCess, taxTotal, tdsPaid, taxPayable;
    /**
     * User inputs, each carrying recalcWatcher while enabled. The deduction fields lose the
     * watcher and their text under the new regime, and standardDeduction is also reset whenever
     * the year changes.
     */
    public EditText salaryIncome, houseIncome, otherIncome, hraDeduction, deduction80CCD2, deduction80C, deduction80D, deduction80CCD, standardDeduction, professionalTax;
    /**
     * Per-band tax amounts. The new regime fills all seven; the old regime fills the first four
     * and forces bands five to seven to zero and hidden.
     */
    public EditText taxSlab1, taxSlab2, taxSlab3, taxSlab4, taxSlab5, taxSlab6, taxSlab7;
    public TextView lblStandardDeduction, lblProfessionalTax, lblHra, lblDeduction80C, lblDeduction80D, lblDeduction80CCD, lblDeduction80CCD2;
    public TextView slab1Label, slab2Label, slab3Label, slab4Label, slab5Label, slab6Label, slab7Label;
    public TextView slab1Amount, slab2Amount, slab3Amount, slab4Amount, slab5Amount, slab6Amount, slab7Amount;
    public TextView heCessAmount, surchargeAmount;
    /**
     * The taxSlabNLayout rows are shown or hidden per band, depending on whether taxable income
     * reaches that band.
     */
    public LinearLayout incomeLayout, deductionLayout, taxLayout, ageLayout, regimeLayout, taxSlab1Layout, taxSlab2Layout, taxSlab3Layout, taxSlab4Layout, taxSlab5Layout, taxSlab6Layout, taxSlab7Layout;
    public Spinner yearSpinner, ageSpinner;
    public ScrollView scrollView;
    /**
     * Boxed so it can be null until read from regimeSwitch; recalculate does nothing while this or
     * either selected string is null.
     */
    public Boolean newRegime;
    public Switch regimeSwitch;
    /**
     * Taken from the spinners' display text and compared against literal strings in the listeners,
     * recalculate and updateOldRegimeSlabs, so the array resources must carry exactly the same
     * text.
     */
    public String selectedYear, selectedAgeGroup;
    public TextView outTaxableIncome,  outTaxPayable, outDeductions, outGrossIncome;

    public TaxCalculatorFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout, binds every view, disables the derived fields, attaches watchers and
     * range filters, and wires the spinners, switch and tabs. Tabs are added in the order income,
     * deduction, tax, which the positions 0 to 2 in the tab listener depend on. Only the income
     * panel starts visible, matching tab 0.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tax_calculator, container, false);
        context = getActivity();

        tabs = view.findViewById(R.id.tabs);

        TabLayout.Tab tabIncome = tabs.newTab();
        tabIncome.setText(getString(R.string.strIncome));
        tabs.addTab(tabIncome);
        TabLayout.Tab tabDeduction = tabs.newTab();
        tabDeduction.setText(getString(R.string.strDeduction));
        tabs.addTab(tabDeduction);
        TabLayout.Tab tabTax = tabs.newTab();
        tabTax.setText(getString(R.string.strTax));
        tabs.addTab(tabTax);

        yearSpinner = view.findViewById(R.id.spinnerYear);
        ageSpinner = view.findViewById(R.id.spinnerAge);
        regimeLayout = view.findViewById(R.id.llRegime);
        regimeSwitch = view.findViewById(R.id.switchRegime);
        scrollView = view.findViewById(R.id.scrollView);
        ageLayout = view.findViewById(R.id.llAge);

        incomeLayout = view.findViewById(R.id.llIncome);
        incomeLayout.setVisibility(View.VISIBLE);
        salaryIncome = view.findViewById(R.id.edtIncomeSalary);
        houseIncome = view.findViewById(R.id.edtIncomeHouse);
        otherIncome = view.findViewById(R.id.edtIncomeOther);
        grossIncome = view.findViewById(R.id.edtIncomeGross);

        deductionLayout = view.findViewById(R.id.llDeduction);
        deductionLayout.setVisibility(View.GONE);
        standardDeduction = view.findViewById(R.id.edtDedStandard);
        professionalTax = view.findViewById(R.id.edtDedProfTax);
        deduction80C = view.findViewById(R.id.edtDed80C);
        deduction80D = view.findViewById(R.id.edtDed80D);
        deduction80CCD = view.findViewById(R.id.edtDed80CCD);
        deduction80CCD2 = view.findViewById(R.id.edtDed80CCD2);
        hraDeduction = view.findViewById(R.id.edtDedHRA);
        totalDeductions = view.findViewById(R.id.edtDedTotal);

        lblStandardDeduction = view.findViewById(R.id.txtLblDedStandard);
        lblProfessionalTax = view.findViewById(R.id.txtLblDedProfTax);
        lblHra = view.findViewById(R.id.txtLblDedHRA);
        lblDeduction80C = view.findViewById(R.id.txtLblDed80C);
        lblDeduction80D = view.findViewById(R.id.txtLblDed80D);
        lblDeduction80CCD = view.findViewById(R.id.txtLblDed80CCD);
        lblDeduction80CCD2 = view.findViewById(R.id.txtLblDed80CCD2);

        taxLayout = view.findViewById(R.id.llTax);
        taxLayout.setVisibility(View.GONE);
        taxSlab1Layout = view.findViewById(R.id.llTaxSlab1);
        taxSlab2Layout = view.findViewById(R.id.llTaxSlab2);
        taxSlab3Layout = view.findViewById(R.id.llTaxSlab3);
        taxSlab4Layout = view.findViewById(R.id.llTaxSlab4);
        taxSlab5Layout = view.findViewById(R.id.llTaxSlab5);
        taxSlab6Layout = view.findViewById(R.id.llTaxSlab6);
        taxSlab7Layout = view.findViewById(R.id.llTaxSlab7);

        slab1Label = view.findViewById(R.id.txtLblTaxSlab1);
        slab2Label = view.findViewById(R.id.txtLblTaxSlab2);
        slab3Label = view.findViewById(R.id.txtLblTaxSlab3);
        slab4Label = view.findViewById(R.id.txtLblTaxSlab4);
        slab5Label = view.findViewById(R.id.txtLblTaxSlab5);
        slab6Label = view.findViewById(R.id.txtLblTaxSlab6);
        slab7Label = view.findViewById(R.id.txtLblTaxSlab7);

        slab1Amount = view.findViewById(R.id.txtLblTaxSlab1Cal);
        slab2Amount = view.findViewById(R.id.txtLblTaxSlab2Cal);
        slab3Amount = view.findViewById(R.id.txtLblTaxSlab3Cal);
        slab4Amount = view.findViewById(R.id.txtLblTaxSlab4Cal);
        slab5Amount = view.findViewById(R.id.txtLblTaxSlab5Cal);
        slab6Amount = view.findViewById(R.id.txtLblTaxSlab6Cal);
        slab7Amount = view.findViewById(R.id.txtLblTaxSlab7Cal);
        heCessAmount = view.findViewById(R.id.txtLblTaxHECessCal);
        surchargeAmount = view.findViewById(R.id.txtLblTaxSurchargeCal);

        taxSlab1 = view.findViewById(R.id.edtTaxSlab1);
        taxSlab2 = view.findViewById(R.id.edtTaxSlab2);
        taxSlab3 = view.findViewById(R.id.edtTaxSlab3);
        taxSlab4 = view.findViewById(R.id.edtTaxSlab4);
        taxSlab5 = view.findViewById(R.id.edtTaxSlab5);
        taxSlab6 = view.findViewById(R.id.edtTaxSlab6);
        taxSlab7 = view.findViewById(R.id.edtTaxSlab7);
        taxCalculated = view.findViewById(R.id.edtTaxCalculated);
        rebate = view.findViewById(R.id.edtTaxRebate);
        taxAfterRebate = view.findViewById(R.id.edtTaxAfterRebate);
        surcharge = view.findViewById(R.id.edtTaxSurcharge);
        heCess = view.findViewById(R.id.edtTaxHECess);
        taxTotal = view.findViewById(R.id.edtTaxTotal);
        tdsPaid = view.findViewById(R.id.edtTaxTDS);
        taxPayable = view.findViewById(R.id.edtTaxPayable);

        outTaxableIncome = view.findViewById(R.id.txtOutTaxableIncome);
        outTaxPayable = view.findViewById(R.id.txtOutTaxPayable);
        outDeductions = view.findViewById(R.id.txtOutDeductions);
        outGrossIncome = view.findViewById(R.id.txtOutGrossIncome);

        // Derived fields are disabled so only recalculate writes them. None of them carries
        // recalcWatcher, so those writes do not re-enter recalculate.
        grossIncome.setEnabled(false);
        totalDeductions.setEnabled(false);
        taxSlab1.setEnabled(false);
        taxSlab2.setEnabled(false);
        taxSlab3.setEnabled(false);
        taxSlab4.setEnabled(false);
        taxSlab5.setEnabled(false);
        taxSlab6.setEnabled(false);
        taxSlab7.setEnabled(false);
        taxCalculated.setEnabled(false);
        rebate.setEnabled(false);
        taxAfterRebate.setEnabled(false);
        surcharge.setEnabled(false);
        heCess.setEnabled(false);
        taxTotal.setEnabled(false);
        taxPayable.setEnabled(false);


        //Text Changed Listener
        salaryIncome.addTextChangedListener(recalcWatcher);
        houseIncome.addTextChangedListener(recalcWatcher);
        otherIncome.addTextChangedListener(recalcWatcher);
        // Each input gets a RangeFilter with its own bounds. House income alone has a negative
        // lower bound, which disableDeductions narrows to 0 and enableDeductions restores.
        salaryIncome.setFilters(new InputFilter[]{new RangeFilter("0", "99999999")});
        houseIncome.setFilters(new InputFilter[]{new RangeFilter("-200000", "99999999")});
        otherIncome.setFilters(new InputFilter[]{new RangeFilter("0", "99999999")});
        hraDeduction.addTextChangedListener(recalcWatcher);
        deduction80C.addTextChangedListener(recalcWatcher);
        deduction80D.addTextChangedListener(recalcWatcher);
        deduction80CCD.addTextChangedListener(recalcWatcher);
        deduction80CCD2.addTextChangedListener(recalcWatcher);
        standardDeduction.addTextChangedListener(recalcWatcher);
        professionalTax.addTextChangedListener(recalcWatcher);
        standardDeduction.setFilters(new InputFilter[]{new RangeFilter("0", "50000")});
        professionalTax.setFilters(new InputFilter[]{new RangeFilter("0", "2500")});
        deduction80C.setFilters(new InputFilter[]{new RangeFilter("0", "150000")});
        deduction80CCD.setFilters(new InputFilter[]{new RangeFilter("0", "50000")});
        deduction80CCD2.setFilters(new InputFilter[]{new RangeFilter("0", "150000")});
        hraDeduction.setFilters(new InputFilter[]{new RangeFilter("0", "1000000")});
        deduction80D.setFilters(new InputFilter[]{new RangeFilter("0", "50000")});
        // TDS stays editable and watched under both regimes; it is never cleared by the deduction
        // toggles.
        tdsPaid.addTextChangedListener(recalcWatcher);
        tdsPaid.setFilters(new InputFilter[]{new RangeFilter("0", "9999999")});

        //Banner
        new BannerLoader(context).showBanner(view, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", "look_like_banner");

        //Financial Year
        ArrayAdapter<CharSequence> fyAdapter = ArrayAdapter.createFromResource(context, R.array.fy_array, android.R.layout.simple_spinner_item);
        fyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(fyAdapter);
        // Tints the spinner background with the text colour. The item listener also recolours the
        // selected item's text through parent.getChildAt(0), the view that shows the current
        // choice.
        yearSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorText), PorterDuff.Mode.SRC_ATOP);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(context, R.color.colorText));
                selectedYear = parent.getItemAtPosition(i).toString();
                double stdDeduction = 0;

                // Detaching the watcher keeps this setText from triggering recalculate before the
                // layout and deduction state below are updated; recalculate runs once at the end
                // of this callback.
                standardDeduction.removeTextChangedListener(recalcWatcher);
                // The standard deduction defaults to 50,000 for 2019 – 20 and for the later years
                // under the old regime, and to 0 for any other year. Under the new regime
                // disableDeductions clears the field, and the old regime's default stays saved. Year
                // strings, including the spaced dash, must match the fy_array entries exactly.
                if (selectedYear.equals("2020 – 21") || selectedYear.equals("2021 – 22")) {
                    stdDeduction = 50000;
                } else if (selectedYear.equals("2019 – 20")) {
                    stdDeduction = 50000;
                }
                standardDeduction.setText(formatAmount(stdDeduction));
                standardDeduction.addTextChangedListener(recalcWatcher);
                // The fresh default is saved because enableDeductions reloads every deduction
                // field from TaxDefaults. Without this it would put back the previous year's
                // value.
                TaxDefaults.standardDeduction = standardDeduction.getText().toString();

                LinearLayout.LayoutParams layoutParams = null;
                if (selectedYear.equals("2019 – 20")) {
                    regimeLayout.setVisibility(View.GONE);
                    ageLayout.setVisibility(View.VISIBLE);
                    // The scroll view gets weight 7 when the age row is hidden and 6 when it is
                    // shown. Height 0 with a weight lets the parent LinearLayout share its height
                    // by weight. 2019 – 20 hides the regime row and always enables deductions,
                    // whatever the switch says.
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 7.0f);
                    scrollView.setLayoutParams(layoutParams);
                    enableDeductions();

                } else if (selectedYear.equals("2020 – 21") || selectedYear.equals("2021 – 22")) {
                    regimeLayout.setVisibility(View.VISIBLE);
                    // For these years the switch decides. The new regime hides the age row, since
                    // its slab code never reads selectedAgeGroup, and clears the deductions.
                    if (newRegime) {
                        ageLayout.setVisibility(View.GONE);
                        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 7.0f);
                        scrollView.setLayoutParams(layoutParams);
                        disableDeductions();
                    } else {
                        ageLayout.setVisibility(View.VISIBLE);
                        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 6.0f);
                        scrollView.setLayoutParams(layoutParams);
                        enableDeductions();
                    }
                }

                recalculate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Choosing position 0 makes the first entry of fy_array the starting year; its listener
        // call sets selectedYear and the matching deduction state.
        yearSpinner.setSelection(0);

// Age Group
        ArrayAdapter<CharSequence> ageAdapter = ArrayAdapter.createFromResource(context, R.array.age_array, android.R.layout.simple_spinner_item);
        ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageSpinner.setAdapter(ageAdapter);
        ageSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorText), PorterDuff.Mode.SRC_ATOP);
        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(context, R.color.colorText));
                // Age only changes the exemption limit in updateOldRegimeSlabs; the new-regime
                // bands ignore it.
                selectedAgeGroup = parent.getItemAtPosition(i).toString();
                recalculate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ageSpinner.setSelection(0);

        //Regime
        newRegime = regimeSwitch.isChecked();
        regimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Repeats the year listener's regime branch without checking the year. recalculate
                // ignores newRegime for 2019 – 20, so for that year only the deduction state
                // changes.
                newRegime = isChecked;
                LinearLayout.LayoutParams layoutParams = null;
                if (newRegime) {
                    ageLayout.setVisibility(View.GONE);
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 7.0f);
                    scrollView.setLayoutParams(layoutParams);
                    disableDeductions();
                } else {
                    ageLayout.setVisibility(View.VISIBLE);
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 6.0f);
                    scrollView.setLayoutParams(layoutParams);
                    enableDeductions();
                }
                recalculate();
            }
        });


        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the order the tabs were added in onCreateView. Income and
                // deduction move focus to their first field; the tax panel has only derived fields
                // and requests no focus.
                switch (tab.getPosition()) {
                    case 0:
                        incomeLayout.setVisibility(View.VISIBLE);
                        deductionLayout.setVisibility(View.GONE);
                        taxLayout.setVisibility(View.GONE);
                        salaryIncome.requestFocus();
                        break;
                    case 1:
                        incomeLayout.setVisibility(View.GONE);
                        deductionLayout.setVisibility(View.VISIBLE);
                        taxLayout.setVisibility(View.GONE);
                        hraDeduction.requestFocus();
                        break;
                    case 2:
                        incomeLayout.setVisibility(View.GONE);
                        deductionLayout.setVisibility(View.GONE);
                        taxLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        // Register the tab selection listener only once
        tabs.addOnTabSelectedListener(tabListener);
        return view;
    }

    /**
     * Sends one screen-view hit per attach. Locking on the application object makes the null check
     * and creation of the shared App.tracker one step, so concurrent attaches using that lock
     * create a single tracker.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Tracker tracker;
        // Lazily create the shared tracker from the global_tracker configuration
        synchronized (getActivity().getApplication()) {
            if (App.tracker == null) {
                App.tracker = App.analytics.newTracker(R.xml.global_tracker);
            }
            tracker = App.tracker;
        }
        // &cd is the Analytics screen-name parameter. Setting it on the shared tracker makes this
        // screen view, and later hits from the same tracker, carry this name.
        tracker.set("&cd", "IncomeTaxCalculator");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * One shared instance is attached to every watched input, so removeTextChangedListener with
     * this same object detaches it. Only afterTextChanged acts, recomputing everything from
     * scratch on each edit.
     */
    public TextWatcher recalcWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            recalculate();
        }
    };

    /**
     * Recomputes the whole result chain from current field text. Intermediate results pass through
     * display fields: gross income and total deductions are formatted, written, then parsed back,
     * and the slab code reads taxable income from outTaxableIncome, so each write must come before
     * its read. Because formatAmount rounds to whole units, later steps work on rounded values.
     */
    public void recalculate() {
        // Year, age group and regime must all be set before anything is computed. Watchers and
        // spinner callbacks that fire earlier are ignored.
        if (selectedYear != null && selectedAgeGroup != null && newRegime != null) {
            double income = 0, taxableIncome = 0, taxCalculatedValue = 0, taxPayableValue = 0;
            double standardDeductionValue = 0, professionalTaxValue = 0, deduction80CValue = 0, deduction80DValue = 0, hraDeductionValue = 0, deduction80CCDValue = 0, deduction80CCD2Value = 0, surchargeCalculatedValue = 0;
            double deductions = 0, slab1 = 0, slab2 = 0, slab3 = 0, slab4 = 0, slab5 = 0, slab6 = 0, slab7 = 0, slabRate;

            // Empty fields count as 0 through parseAmount. House income may be negative down to
            // its filter bound, lowering the total.
            income = parseAmount(salaryIncome) + parseAmount(houseIncome) + parseAmount(otherIncome);
            grossIncome.setText(formatAmount(income));
            outGrossIncome.setText(formatAmount(income));

            standardDeductionValue = parseAmount(standardDeduction);
            professionalTaxValue = parseAmount(professionalTax);
            deduction80CValue = parseAmount(deduction80C);
            deduction80DValue = parseAmount(deduction80D);
            hraDeductionValue = parseAmount(hraDeduction);
            deduction80CCDValue = parseAmount(deduction80CCD);
            deduction80CCD2Value = parseAmount(deduction80CCD2);
            deductions = standardDeductionValue + deduction80CValue + deduction80DValue + deduction80CCDValue + deduction80CCD2Value
                    + hraDeductionValue + professionalTaxValue;
            totalDeductions.setText(formatAmount(deductions));
            outDeductions.setText(formatAmount(deductions));

            // These are read back from the formatted text rather than the local sums, so taxable
            // income rests on whole-number values. It is floored at 0: income 300,000 with
            // deductions 350,000 gives 0, not -50,000.
            double totalIncome = parseAmount(grossIncome);
            double totalDeduction = parseAmount(totalDeductions);
            taxableIncome = totalIncome > totalDeduction ? totalIncome - totalDeduction : 0;

            outTaxableIncome.setText(formatAmount(taxableIncome));

            // 2019 – 20 always uses the old slabs, regardless of the regime switch.
            if (selectedYear.equals("2019 – 20")) {
                updateOldRegimeSlabs();
            }
            else if (selectedYear.equals("2021 – 22") || selectedYear.equals("2020 – 21")) {
                if (newRegime) {
                    // Re-read from the label written just above, which must already hold the
                    // current value.
                    taxableIncome  = AmountParser.parse(outTaxableIncome.getText().toString());
                    /*
                    From	To	Rate of Income Tax
0	250,000	0%
250,001	5,00,000	5% (5% Rebate u/s 87A- Tax Payable Amount to Zero for Total Income upto Rs. 5 Lakhs)
5,00,001	7,50,000	10%
7,50,001	10,00,000	15%
10,00,001	12,50,000	20%
12,50,001	15,00,000	25%
Above 15,00,000	30%
                     */

                    slabRate = 0;
                    // The first band always shows with zero tax because taxable income is never
                    // below 0. Each later band is 250,000 wide and taxed only on the part of
                    // income inside it, or on its full width once income passes its top.
                    if (taxableIncome >= 0) {
                        taxSlab1Layout.setVisibility(View.VISIBLE);
                        slab1 = 250000 * slabRate;
                        slab1Label.setText(buildRangeLabel(0, 250000));
                        slab1Amount.setText(buildRateLabel(250000, slabRate, "%"));
                        taxSlab1.setText(formatAmount(slab1));
                    }

                    // For taxable income 800,000: band 2 is 250,000 × 5% = 12,500, band 3 is
                    // 250,000 × 10% = 25,000, band 4 is 50,000 × 15% = 7,500 and the rest are
                    // zero, so the total is 45,000.
                    if (taxableIncome > 250000) {
                        slabRate = 5;
                        if (taxableIncome > 500000) {
                            // slabRate is a double, so slabRate / 100 is 0.05 here rather than an
                            // integer 0; the same holds in every band.
                            slab2 = 250000 * (slabRate / 100);
                            slab2Amount.setText(buildRateLabel(250000, slabRate, "%"));
                        } else {
                            slab2 = (taxableIncome - 250000) * (slabRate / 100);
                            slab2Amount.setText(buildRateLabel((taxableIncome - 250000), slabRate, "%"));
                        }
                        taxSlab2Layout.setVisibility(View.VISIBLE);
                        slab2Label.setText(buildRangeLabel(250000, 500000));
                        taxSlab2.setText(formatAmount(slab2));
                    } else {
                        // Bands above the income are hidden and their field reset to 0, so a
                        // previous larger income leaves no stale amount behind.
                        taxSlab2Layout.setVisibility(View.GONE);
                        taxSlab2.setText(formatAmount(0));
                        slab2 = 0;
                    }

                    if (taxableIncome > 500000) {
                        slabRate = 10;
                        if (taxableIncome > 750000) {
                            slab3 = 250000 * (slabRate / 100);
                            slab3Amount.setText(buildRateLabel(250000, slabRate, "%"));
                        } else {
                            slab3 = (taxableIncome - 500000) * (slabRate / 100);
                            slab3Amount.setText(buildRateLabel((taxableIncome - 500000), slabRate, "%"));
                        }
                        taxSlab3Layout.setVisibility(View.VISIBLE);
                        slab3Label.setText(buildRangeLabel(500000, 750000));
                        taxSlab3.setText(formatAmount(slab3));
                    } else {
                        taxSlab3Layout.setVisibility(View.GONE);
                        taxSlab3.setText(formatAmount(0));
                        slab3 = 0;
                    }

                    if (taxableIncome > 750000) {
                        slabRate = 15;
                        if (taxableIncome > 1000000) {
                            slab4 = 250000 * (slabRate / 100);
                            slab4Amount.setText(buildRateLabel(250000, slabRate, "%"));
                        } else {
                            slab4 = (taxableIncome - 750000) * (slabRate / 100);
                            slab4Amount.setText(buildRateLabel((taxableIncome - 750000), slabRate, "%"));
                        }
                        taxSlab4Layout.setVisibility(View.VISIBLE);
                        slab4Label.setText(buildRangeLabel(750000, 1000000));
                        taxSlab4.setText(formatAmount(slab4));
                    } else {
                        taxSlab4Layout.setVisibility(View.GONE);
                        taxSlab4.setText(formatAmount(0));
                        slab4 = 0;
                    }

                    if (taxableIncome > 1000000) {
                        slabRate = 20;
                        if (taxableIncome > 1250000) {
                            slab5 = 250000 * (slabRate / 100);
                            slab5Amount.setText(buildRateLabel(250000, slabRate, "%"));
                        } else {
                            slab5 = (taxableIncome - 1000000) * (slabRate / 100);
                            slab5Amount.setText(buildRateLabel((taxableIncome - 1000000), slabRate, "%"));
                        }
                        taxSlab5Layout.setVisibility(View.VISIBLE);
                        slab5Label.setText(buildRangeLabel(1000000, 1250000));
                        taxSlab5.setText(formatAmount(slab5));
                    } else {
                        taxSlab5Layout.setVisibility(View.GONE);
                        taxSlab5.setText(formatAmount(0));
                        slab5 = 0;
                    }

                    if (taxableIncome > 1250000) {
                        slabRate = 25;
                        if (taxableIncome > 1500000) {
                            slab6 = 250000 * (slabRate / 100);
                            slab6Amount.setText(buildRateLabel(250000, slabRate, "%"));
                        } else {
                            slab6 = (taxableIncome - 1250000) * (slabRate / 100);
                            slab6Amount.setText(buildRateLabel((taxableIncome - 1250000), slabRate, "%"));
                        }
                        taxSlab6Layout.setVisibility(View.VISIBLE);
                        slab6Label.setText(buildRangeLabel(1250000, 1500000));
                        taxSlab6.setText(formatAmount(slab6));
                    } else {
                        taxSlab6Layout.setVisibility(View.GONE);
                        taxSlab6.setText(formatAmount(0));
                        slab6 = 0;
                    }

                    // The top band has no upper bound and taxes everything above 1,500,000 at 30%.
                    if (taxableIncome > 1500000) {
                        slabRate = 30;
                        slab7 = (taxableIncome - 1500000) * (slabRate / 100);
                        taxSlab7Layout.setVisibility(View.VISIBLE);
                        slab7Label.setText(buildRangeLabel(1500000) + " and above");
                        slab7Amount.setText(buildRateLabel((taxableIncome - 1500000), slabRate, "%"));
                        taxSlab7.setText(formatAmount(slab7));
                    } else {
                        // slab7 keeps its initial 0 here, so the sum below stays correct.
                        taxSlab7Layout.setVisibility(View.GONE);
                        taxSlab7.setText(formatAmount(0));
                    }

                    // The sum is written as text, and every later step reads tax back from
                    // taxCalculated rather than from this local.
                    taxCalculatedValue = slab1 + slab2 + slab3 + slab4 + slab5 + slab6 + slab7;
                    taxCalculated.setText(formatAmount(taxCalculatedValue));


                } else {
                    updateOldRegimeSlabs();
                }


            } else {
                outTaxPayable.setText(formatAmount(0));
            }

            // The rebate applies only to the three listed years and only when the slab tax is at
            // most 12,500, cancelling it fully. Taxable income 500,000 under the new regime gives
            // 12,500 tax and 12,500 rebate, so nothing remains; a tax of 12,501 gets no rebate at
            // all.
            double taxCalc = parseAmount(taxCalculated);
            double rebateAmount = 0;
            if (selectedYear.equals("2020 – 21") || selectedYear.equals("2019 – 20") || selectedYear.equals("2021 – 22")) {
                if (taxCalc <= 12500) {
                    rebateAmount = taxCalc;
                }
            }
            rebate.setText(formatAmount(rebateAmount));

            //Total after rebate
            taxAfterRebate.setText(formatAmount(taxCalc - rebateAmount));

            //Surcharge
            double surchargeRate = 0;
            // The surcharge rate is chosen from taxable income, not from tax: above 5,000,000 up
            // to 10,000,000 it is 10% of tax after rebate, and above 10,000,000 it is 15%. With
            // the old regime, general age group and 6,000,000 taxable, the tax is 12,500 + 100,000
            // + 1,500,000 = 1,612,500 and the surcharge 161,250.
            double slabIncome = AmountParser.parse(outTaxableIncome.getText().toString());
            double taxAfterRebateAmount = parseAmount(taxAfterRebate);
            if (slabIncome > 5000000.00 && slabIncome <= 10000000.00) {
                surchargeRate = 10;
            } else if (slabIncome > 10000000.00) {
                surchargeRate = 15;
            }
            surchargeCalculatedValue = taxAfterRebateAmount * surchargeRate / 100;
            // The rate label is shown only when a surcharge applies, and blanked otherwise so an
            // earlier one does not linger.
            if (surchargeCalculatedValue > 0) {
                surchargeAmount.setText(buildRateLabel(taxAfterRebateAmount, surchargeRate, "%"));
            }
            else {
                surchargeAmount.setText("");
            }
            surcharge.setText(formatAmount(surchargeCalculatedValue));


            //HE Cess
            double heCessRate = 4;
            // Cess is 4% of tax after rebate plus surcharge. Continuing the example, (1,612,500 +
            // 161,250) × 4% = 70,950.
            double heCessCalculatedValue = 0;
            double taxCalcAfterRebate = parseAmount(taxAfterRebate);
            double surchargeCalc = AmountParser.parse(surcharge.getText().toString());
            heCessCalculatedValue = ((taxCalcAfterRebate + surchargeCalc) * heCessRate) / 100;
            if(heCessCalculatedValue > 0) {
                heCessAmount.setText(buildRateLabel((taxCalcAfterRebate + surchargeCalc), heCessRate, "%"));
            }
            else
            {
                heCessAmount.setText("");
            }
            heCess.setText(formatAmount(heCessCalculatedValue));

            //Total Tax
            double finalTaxCalc = parseAmount(taxAfterRebate) + parseAmount(heCess) + parseAmount(surcharge);
            // The total is rebuilt from the three formatted fields: 1,612,500 + 70,950 + 161,250 =
            // 1,844,700 in the example.
            taxTotal.setText(formatAmount(finalTaxCalc));

            // Tax Payable
            taxPayableValue = parseAmount(taxTotal) - AmountParser.parse(tdsPaid.getText().toString());
            // Payable is total minus TDS and turns negative when TDS exceeds the total. The same
            // value goes to the summary label.
            taxPayable.setText(formatAmount(taxPayableValue));

            outTaxPayable.setText(formatAmount(taxPayableValue));

        }
    }



    /**
     * Restores the old-regime deduction inputs: it detaches the watcher from every field it
     * writes, reloads their text from TaxDefaults, re-enables them, re-attaches the watcher and
     * restores the label colour. It does not call recalculate; each caller does that afterwards.
     * House income regains its negative lower bound here.
     */
    public void enableDeductions() {
        standardDeduction.removeTextChangedListener(recalcWatcher);
        professionalTax.removeTextChangedListener(recalcWatcher);
        deduction80C.removeTextChangedListener(recalcWatcher);
        deduction80D.removeTextChangedListener(recalcWatcher);
        hraDeduction.removeTextChangedListener(recalcWatcher);
        deduction80CCD.removeTextChangedListener(recalcWatcher);
        deduction80CCD2.removeTextChangedListener(recalcWatcher);
        houseIncome.removeTextChangedListener(recalcWatcher);
        houseIncome.setFilters(new InputFilter[]{new RangeFilter("-200000", "99999999")});

        standardDeduction.setText(TaxDefaults.standardDeduction);
        professionalTax.setText(TaxDefaults.professionalTax);
        deduction80C.setText(TaxDefaults.deduction80C);
        deduction80D.setText(TaxDefaults.deduction80D);
        hraDeduction.setText(TaxDefaults.hraDeduction);
        deduction80CCD.setText(TaxDefaults.deduction80CCD);
        deduction80CCD2.setText(TaxDefaults.deduction80CCD2);
        houseIncome.setText(TaxDefaults.houseIncome);

        // Copying the displayed text back keeps TaxDefaults equal to what the fields now show.
        TaxDefaults.standardDeduction = standardDeduction.getText().toString();
        TaxDefaults.professionalTax = professionalTax.getText().toString();
        TaxDefaults.deduction80C = deduction80C.getText().toString();
        TaxDefaults.deduction80D = deduction80D.getText().toString();
        TaxDefaults.hraDeduction = hraDeduction.getText().toString();
        TaxDefaults.deduction80CCD = deduction80CCD.getText().toString();
        TaxDefaults.deduction80CCD2 = deduction80CCD2.getText().toString();
        TaxDefaults.houseIncome = houseIncome.getText().toString();

        standardDeduction.setEnabled(true);
        professionalTax.setEnabled(true);
        deduction80C.setEnabled(true);
        deduction80D.setEnabled(true);
        hraDeduction.setEnabled(true);
        deduction80CCD.setEnabled(true);
        deduction80CCD2.setEnabled(true);

        // Remove-then-add leaves exactly one watcher per field, even when this method runs twice
        // in a row.
        standardDeduction.addTextChangedListener(recalcWatcher);
        professionalTax.addTextChangedListener(recalcWatcher);
        deduction80C.addTextChangedListener(recalcWatcher);
        deduction80D.addTextChangedListener(recalcWatcher);
        hraDeduction.addTextChangedListener(recalcWatcher);
        deduction80CCD.addTextChangedListener(recalcWatcher);
        deduction80CCD2.addTextChangedListener(recalcWatcher);
        houseIncome.addTextChangedListener(recalcWatcher);

        setTextColorRes(R.color.colorText, lblStandardDeduction);
        setTextColorRes(R.color.colorText, lblProfessionalTax);
        setTextColorRes(R.color.colorText, lblHra);
        setTextColorRes(R.color.colorText, lblDeduction80C);
        setTextColorRes(R.color.colorText, lblDeduction80D);
        setTextColorRes(R.color.colorText, lblDeduction80CCD);
        setTextColorRes(R.color.colorText, lblDeduction80CCD2);
    }

    /**
     * Switches to the new regime: it saves the deduction fields, then empties and disables them,
     * empties house income and limits it to non-negative values, and greys the labels. Only
     * houseIncome gets the watcher back here. The deduction fields stay unwatched until
     * enableDeductions re-attaches it, and they cannot be edited while disabled.
     */
    public void disableDeductions() {
        standardDeduction.removeTextChangedListener(recalcWatcher);
        professionalTax.removeTextChangedListener(recalcWatcher);
        deduction80C.removeTextChangedListener(recalcWatcher);
        deduction80D.removeTextChangedListener(recalcWatcher);
        hraDeduction.removeTextChangedListener(recalcWatcher);
        deduction80CCD.removeTextChangedListener(recalcWatcher);
        deduction80CCD2.removeTextChangedListener(recalcWatcher);
        houseIncome.removeTextChangedListener(recalcWatcher);

        // Must run before the fields are cleared below, or the saved values would be empty. Skipped
        // when the fields are already cleared and disabled, so a year change keeps the saved values.
        if (standardDeduction.isEnabled()) {
            TaxDefaults.standardDeduction = standardDeduction.getText().toString();
            TaxDefaults.professionalTax = professionalTax.getText().toString();
            TaxDefaults.deduction80C = deduction80C.getText().toString();
            TaxDefaults.deduction80D = deduction80D.getText().toString();
            TaxDefaults.hraDeduction = hraDeduction.getText().toString();
            TaxDefaults.deduction80CCD = deduction80CCD.getText().toString();
            TaxDefaults.deduction80CCD2 = deduction80CCD2.getText().toString();
            TaxDefaults.houseIncome = houseIncome.getText().toString();
        }

        // The narrower filter is set before the field is emptied, so later typing in house income
        // cannot go below 0 under the new regime.
        houseIncome.setFilters(new InputFilter[]{new RangeFilter("0", "99999999")});

        // Cleared fields parse as 0 in recalculate, so under the new regime taxable income equals
        // gross income.
        standardDeduction.setText("");
        professionalTax.setText("");
        deduction80C.setText("");
        deduction80D.setText("");
        hraDeduction.setText("");
        deduction80CCD.setText("");
        deduction80CCD2.setText("");
        houseIncome.setText("");

        standardDeduction.setEnabled(false);
        professionalTax.setEnabled(false);
        deduction80C.setEnabled(false);
        deduction80D.setEnabled(false);
        hraDeduction.setEnabled(false);
        deduction80CCD.setEnabled(false);
        deduction80CCD2.setEnabled(false);
        houseIncome.addTextChangedListener(recalcWatcher);
        setTextColorRes(R.color.colorTextDisable, lblStandardDeduction);
        setTextColorRes(R.color.colorTextDisable, lblProfessionalTax);
        setTextColorRes(R.color.colorTextDisable, lblHra);
        setTextColorRes(R.color.colorTextDisable, lblDeduction80C);
        setTextColorRes(R.color.colorTextDisable, lblDeduction80D);
        setTextColorRes(R.color.colorTextDisable, lblDeduction80CCD);
        setTextColorRes(R.color.colorTextDisable, lblDeduction80CCD2);
    }

    /**
     * Resolves the colour resource once and applies it to each view given; with no views the loop
     * does nothing.
     */
    private void setTextColorRes(int colorId, TextView ...textViews) {
        int textColor = getResources().getColor(colorId);
        for (
                TextView textView : textViews) {
            textView.setTextColor(textColor);
        }
    }


    /**
     * Blank or whitespace-only text counts as 0 without reaching AmountParser. Any other text,
     * including grouped text written by formatAmount, goes to AmountParser.parse unchanged.
     */
    private double parseAmount(EditText value) {
        if (value.getText().toString().trim().isEmpty()) {
            return 0;
        }
        return AmountParser.parse(value.getText().toString());
    }

    /**
     * DecimalFormat uses only the interval after the last grouping separator, so this pattern
     * groups by threes: 1234567 formats as 1,234,567. The pattern has no fraction digits, so
     * fractions are rounded away, e.g. 1234567.6 gives 1,234,568. Any exception yields an empty
     * string.
     */
    public final String formatAmount(double amount) {
        String text = "";
        try {
            DecimalFormat formatter = new DecimalFormat("##,##,##,###");
            text = formatter.format(amount);
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Old-regime bands: the exemption limit is 250,000 by default, 300,000 for "60 to 80 years"
     * and 500,000 for "Above 80 years", then 5% up to 500,000, 20% up to 1,000,000 and 30% above.
     * Taxable income is read from outTaxableIncome, so recalculate must have written it first. For
     * 600,000 with the 300,000 limit: 200,000 × 5% = 10,000 plus 100,000 × 20% = 20,000, total
     * 30,000.
     */
    public final void updateOldRegimeSlabs() {
        double basePayLimit = 250000;
        double slabRate = 0;
        if (selectedAgeGroup.equals("60 to 80 years")) {
            basePayLimit = 300000;
        } else if (selectedAgeGroup.equals("Above 80 years")) {
            basePayLimit = 500000;
        }

        double taxableIncome  = AmountParser.parse(outTaxableIncome.getText().toString());
        double slab1 = 0, slab2 = 0, slab3 = 0, slab4 = 0, taxCalculatedValue = 0;

        //From Rs.0 to Rs.X,XX,XXX - 0%
        if (taxableIncome >= 0) {
            slabRate = 0;
            slab1 = basePayLimit * slabRate;
            taxSlab1Layout.setVisibility(View.VISIBLE);
            slab1Label.setText(buildRangeLabel(0, basePayLimit));
            slab1Amount.setText(buildRateLabel(basePayLimit, slabRate, "%"));
            taxSlab1.setText(formatAmount(slab1));
        }

        //From Rs.X,XX,XXX to 5,00,000 - 5%
        if (taxableIncome > basePayLimit) {
            slabRate = 5;
            if (taxableIncome > 500000) {
                slab2 = (500000 - basePayLimit) * (slabRate / 100);
                slab2Amount.setText(buildRateLabel(500000 - basePayLimit, slabRate, "%"));
            } else {
                slab2 = (taxableIncome - basePayLimit) * (slabRate / 100);
                slab2Amount.setText(buildRateLabel((taxableIncome - basePayLimit), slabRate, "%"));
            }
            taxSlab2Layout.setVisibility(View.VISIBLE);
            slab2Label.setText(buildRangeLabel(basePayLimit, 500000));
            taxSlab2.setText(formatAmount(slab2));
        } else {
            taxSlab2Layout.setVisibility(View.GONE);
            taxSlab2.setText(formatAmount(0));
            slab2 = 0;
        }

        // if base pay limit is 5,00,000 then dont show slab2 - 5%
        if (basePayLimit == 500000) {
            taxSlab2Layout.setVisibility(View.GONE);
            taxSlab2.setText(formatAmount(0));
        }

        //From 5,00,001 to 10,00,000 - 20%
        if (taxableIncome > 500000) {
            slabRate = 20;
            if (taxableIncome > 1000000) {
                slab3 = (1000000 - 500000) * (slabRate / 100);
                // When income passes 1,000,000 the full 500,000 band width is taxed at 20%, giving
                // 100,000.
                slab3Amount.setText(buildRateLabel(500000, slabRate, "%"));
            } else {
                slab3 = (taxableIncome - 500000) * (slabRate / 100);
                slab3Amount.setText(buildRateLabel((taxableIncome - 500000), slabRate, "%"));
            }
            taxSlab3Layout.setVisibility(View.VISIBLE);
            slab3Label.setText(buildRangeLabel(500000, 1000000));
            taxSlab3.setText(formatAmount(slab3));
        } else {
            taxSlab3Layout.setVisibility(View.GONE);
            taxSlab3.setText(formatAmount(0));
            slab3 = 0;
        }

        //Above 10,00,000 - 30%
        if (taxableIncome > 1000000) {
            slabRate = 30;
            slab4 = (taxableIncome - 1000000) * (slabRate / 100);
            taxSlab4Layout.setVisibility(View.VISIBLE);
            slab4Label.setText(buildRangeLabel(1000000) + " and above");
            slab4Amount.setText(buildRateLabel((taxableIncome - 1000000), slabRate, "%"));
            taxSlab4.setText(formatAmount(slab4));
        } else {
            taxSlab4Layout.setVisibility(View.GONE);
            taxSlab4.setText(formatAmount(0));
        }

        //5-7 GONE
        taxSlab5Layout.setVisibility(View.GONE);
        // Zeroing bands five to seven keeps amounts from an earlier new-regime calculation from
        // carrying over.
        taxSlab5.setText(formatAmount(0));

        taxSlab6Layout.setVisibility(View.GONE);
        taxSlab6.setText(formatAmount(0));

        taxSlab7Layout.setVisibility(View.GONE);
        taxSlab7.setText(formatAmount(0));

        // Only the four old-regime bands are summed; the zeroed fields for bands five to seven are
        // not read.
        taxCalculatedValue = slab1 + slab2 + slab3 + slab4;
        taxCalculated.setText(formatAmount(taxCalculatedValue));
    }

    /**
     * end is optional. buildRangeLabel(0, 250000) gives "0 - 250,000"; with no end only the start
     * is formatted, and callers append " and above" themselves.
     */
    private String buildRangeLabel(double start, double...end) {
        StringBuilder sb = new StringBuilder();
        sb.append(formatAmount(start));
        if (end.length > 0) {
            sb.append(" - ");
            sb.append(formatAmount(end[0]));
        }
        return sb.toString();
    }

    /**
     * buildRateLabel(250000, 5, "%") gives "250,000 × 5%". The rate also goes through
     * formatAmount, so it is shown as a whole number.
     */
    private String buildRateLabel(double amount, double rate, String symbol) {
        StringBuilder sb = new StringBuilder();
        sb.append(formatAmount(amount));
        sb.append(" × ");
        sb.append(formatAmount(rate));
        sb.append(symbol);
        return sb.toString();
    }

}
