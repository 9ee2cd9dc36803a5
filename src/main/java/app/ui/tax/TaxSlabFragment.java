/*
 * Shows the income tax slab table for a chosen financial year, age group and tax regime.
 * onCreateView binds the views, makes the rate fields read-only, and wires two spinners and a
 * switch. Each of these stores its choice in a field and then calls refreshSlabs. refreshSlabs
 * does nothing until age, year and regime are all non-null. It then either calls applyLegacySlabs,
 * which fills four slabs whose first bound depends on age, or fills seven fixed slabs for the new
 * regime. formatAmount turns every bound and rate into display text.
 */
package app.ui.tax;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import net.jalvilio.incometaxcalculator.R;

import java.text.DecimalFormat;

public class TaxSlabFragment extends Fragment {
    public Context context;
    public Boolean regimeChecked;
    public Spinner yearSpinner, ageSpinner;
    public Switch regimeSwitch;
    public LinearLayout regimeLayout, ageLayout;
    public LinearLayout slab2Layout, slab5Layout, slab6Layout, slab7Layout;
    public EditText slab1Input, slab2Input, slab3Input, slab4Input, slab5Input, slab6Input, slab7Input;
    public TextView slab1Label, slab2Label, slab3Label, slab4Label, slab5Label, slab6Label, slab7Label;
    public String selectedYear, selectedAge;

    /**
     * Static, but it reads and writes only the fields of the fragment passed in. The null checks
     * matter because the spinner and switch listeners each call this as soon as their own value is
     * set, and the other two values may still be null at that point. They also guard
     * applyLegacySlabs, which calls selectedAge.equals without a null check.
     */
    public static void refreshSlabs(TaxSlabFragment taxSlabFragment) {
        boolean allSelected = taxSlabFragment.selectedAge != null;
        allSelected &= taxSlabFragment.selectedYear != null;
        allSelected &= taxSlabFragment.regimeChecked != null;
        if (allSelected) {
            // The year strings use an en dash and must match the fy_array entries character for
            // character. A year that matches none of the branches leaves the slabs as they were.
            if (taxSlabFragment.selectedYear.equals("2019 – 20"))
                taxSlabFragment.applyLegacySlabs();
            else if (taxSlabFragment.selectedYear.equals("2020 – 21") || taxSlabFragment.selectedYear.equals("2021 – 22")) {
                // Auto-unboxing regimeChecked is safe here because allSelected has already ruled
                // out null.
                if (taxSlabFragment.regimeChecked) {
                    // New regime: seven slabs, independent of age
                    double slab1From = 0, slab1To = 250000, slab1Tax = 0;
                    // Each slab starts where the previous one ends, so the ranges chain without
                    // gaps. For example, slab 4 runs from 750000 to 1000000 at 15%.
                    double slab2From = slab1To, slab2To = 500000, slab2Tax = 5;
                    double slab3From = slab2To, slab3To = 750000, slab3Tax = 10;
                    double slab4From = slab3To, slab4To = 1000000, slab4Tax = 15;
                    double slab5From = slab4To, slab5To = 1250000, slab5Tax = 20;
                    double slab6From = slab5To, slab6To = 1500000, slab6Tax = 25;
                    // The last slab has no upper bound, so it gets no "To" value and its label
                    // reads "and above".
                    double slab7From = slab6To, slab7Tax = 30;
                    // Slabs 5 to 7 are made visible again because applyLegacySlabs hides them.
                    taxSlabFragment.slab5Layout.setVisibility(View.VISIBLE);
                    taxSlabFragment.slab6Layout.setVisibility(View.VISIBLE);
                    taxSlabFragment.slab7Layout.setVisibility(View.VISIBLE);
                    taxSlabFragment.slab1Label.setText(String.format("%s - %s", taxSlabFragment.formatAmount(slab1From), taxSlabFragment.formatAmount(slab1To)));
                    // The %% in the format string prints a literal percent sign, so a rate of 5 is
                    // shown as "5%".
                    taxSlabFragment.slab1Input.setText(String.format("%s%%", taxSlabFragment.formatAmount(slab1Tax)));
                    taxSlabFragment.slab2Label.setText(String.format("%s - %s", taxSlabFragment.formatAmount(slab2From), taxSlabFragment.formatAmount(slab2To)));
                    taxSlabFragment.slab2Input.setText(String.format("%s%%", taxSlabFragment.formatAmount(slab2Tax)));
                    taxSlabFragment.slab3Label.setText(String.format("%s - %s", taxSlabFragment.formatAmount(slab3From), taxSlabFragment.formatAmount(slab3To)));
                    taxSlabFragment.slab3Input.setText(String.format("%s%%", taxSlabFragment.formatAmount(slab3Tax)));
                    taxSlabFragment.slab4Label.setText(String.format("%s - %s", taxSlabFragment.formatAmount(slab4From), taxSlabFragment.formatAmount(slab4To)));
                    taxSlabFragment.slab4Input.setText(String.format("%s%%", taxSlabFragment.formatAmount(slab4Tax)));
                    taxSlabFragment.slab5Label.setText(String.format("%s - %s", taxSlabFragment.formatAmount(slab5From), taxSlabFragment.formatAmount(slab5To)));
                    taxSlabFragment.slab5Input.setText(String.format("%s%%", taxSlabFragment.formatAmount(slab5Tax)));
                    taxSlabFragment.slab6Label.setText(String.format("%s - %s", taxSlabFragment.formatAmount(slab6From), taxSlabFragment.formatAmount(slab6To)));
                    taxSlabFragment.slab6Input.setText(String.format("%s%%", taxSlabFragment.formatAmount(slab6Tax)));
                    taxSlabFragment.slab7Label.setText(String.format("%s and above", taxSlabFragment.formatAmount(slab7From)));
                    taxSlabFragment.slab7Input.setText(String.format("%s%%", taxSlabFragment.formatAmount(slab7Tax)));
                } else
                    taxSlabFragment.applyLegacySlabs();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View tax_slab_fragment = inflater.inflate(R.layout.fragment_tax_slab, container, false);
        yearSpinner = tax_slab_fragment.findViewById(R.id.spinnerYear);
        ageSpinner = tax_slab_fragment.findViewById(R.id.spinnerAge);
        regimeLayout = tax_slab_fragment.findViewById(R.id.llRegime);
        regimeSwitch = tax_slab_fragment.findViewById(R.id.switchRegime);
        ageLayout = tax_slab_fragment.findViewById(R.id.llAge);
        LinearLayout slab1Layout = tax_slab_fragment.findViewById(R.id.llTaxSlab1);
        slab1Label = tax_slab_fragment.findViewById(R.id.txtLblTaxSlab1);
        slab1Input = tax_slab_fragment.findViewById(R.id.edtTaxSlab1);
        slab2Layout = tax_slab_fragment.findViewById(R.id.llTaxSlab2);
        slab2Label = tax_slab_fragment.findViewById(R.id.txtLblTaxSlab2);
        slab2Input = tax_slab_fragment.findViewById(R.id.edtTaxSlab2);
        LinearLayout slab3Layout = tax_slab_fragment.findViewById(R.id.llTaxSlab3);
        slab3Label = tax_slab_fragment.findViewById(R.id.txtLblTaxSlab3);
        slab3Input = tax_slab_fragment.findViewById(R.id.edtTaxSlab3);
        LinearLayout slab4Layout = tax_slab_fragment.findViewById(R.id.llTaxSlab4);
        slab4Label = tax_slab_fragment.findViewById(R.id.txtLblTaxSlab4);
        slab4Input = tax_slab_fragment.findViewById(R.id.edtTaxSlab4);
        slab5Layout = tax_slab_fragment.findViewById(R.id.llTaxSlab5);
        slab5Label = tax_slab_fragment.findViewById(R.id.txtLblTaxSlab5);
        slab5Input = tax_slab_fragment.findViewById(R.id.edtTaxSlab5);
        slab6Layout = tax_slab_fragment.findViewById(R.id.llTaxSlab6);
        slab6Label = tax_slab_fragment.findViewById(R.id.txtLblTaxSlab6);
        slab6Input = tax_slab_fragment.findViewById(R.id.edtTaxSlab6);
        slab7Layout = tax_slab_fragment.findViewById(R.id.llTaxSlab7);
        slab7Label = tax_slab_fragment.findViewById(R.id.txtLblTaxSlab7);
        slab7Input = tax_slab_fragment.findViewById(R.id.edtTaxSlab7);

        // The rate fields only display computed rates and are never edited by the user.
        slab1Input.setEnabled(false);
        slab2Input.setEnabled(false);
        slab3Input.setEnabled(false);
        slab4Input.setEnabled(false);
        slab5Input.setEnabled(false);
        slab6Input.setEnabled(false);
        slab7Input.setEnabled(false);

        // context is assigned inside this call. The age adapter and both listeners read it later,
        // so this assignment has to happen first.
        ArrayAdapter<CharSequence> yearArrayAdapter = ArrayAdapter.createFromResource(context = getActivity(), R.array.fy_array, android.R.layout.simple_spinner_item);
        yearArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearArrayAdapter);
        yearSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorText), PorterDuff.Mode.SRC_ATOP);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(context, R.color.colorText));
                selectedYear = parent.getItemAtPosition(position).toString();
                // 2019 – 20 offers no choice of regime, so the switch row is hidden and the age
                // row is always shown.
                if (selectedYear.equals("2019 – 20")) {
                    regimeLayout.setVisibility(View.GONE);
                    ageLayout.setVisibility(View.VISIBLE);
                } else if (selectedYear.equals("2020 – 21") || selectedYear.equals("2021 – 22")) {
                    // For the later years, age matters only under the old regime, so the age row
                    // follows the switch.
                    regimeLayout.setVisibility(View.VISIBLE);
                    if (regimeChecked)
                        ageLayout.setVisibility(View.GONE);
                    else
                        ageLayout.setVisibility(View.VISIBLE);
                }
                TaxSlabFragment.refreshSlabs(TaxSlabFragment.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Selecting the first entry makes the year listener fill selectedYear without any user
        // action.
        yearSpinner.setSelection(0);

        ArrayAdapter<CharSequence> ageArrayAdapter = ArrayAdapter.createFromResource(context, R.array.age_array, android.R.layout.simple_spinner_item);
        ageArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageSpinner.setAdapter(ageArrayAdapter);
        ageSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorText), PorterDuff.Mode.SRC_ATOP);
        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(context, R.color.colorText));
                selectedAge = parent.getItemAtPosition(position).toString();
                TaxSlabFragment.refreshSlabs(TaxSlabFragment.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Selecting the first entry likewise fills selectedAge from its first entry.
        ageSpinner.setSelection(0);

        // This seeds regimeChecked from the switch's starting state. Otherwise the null check in
        // refreshSlabs would keep the table blank until the user toggled the switch.
        regimeChecked = regimeSwitch.isChecked();
        regimeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            regimeChecked = isChecked;
            // When the switch is on, the new regime applies, and it does not depend on age.
            ageLayout.setVisibility(regimeChecked ? View.GONE : View.VISIBLE);
            TaxSlabFragment.refreshSlabs(TaxSlabFragment.this);
        });
        return tax_slab_fragment;
    }

    /**
     * Any exception from formatting is swallowed, and an empty string is returned. With this
     * pattern, DecimalFormat groups digits in threes from the right using the locale's separator,
     * so 1250000 becomes "1,250,000" in an English locale. No decimals are shown.
     */
    public final String formatAmount(double value) {
        String formattedValue = "";
        try {
            DecimalFormat decimalFormat = new DecimalFormat("##,##,##,###");
            formattedValue = decimalFormat.format(value);
        } catch (Exception ignored) {
        }
        return formattedValue;
    }

    /**
     * Builds the four-slab table. It requires selectedAge to be non-null, which refreshSlabs
     * ensures before calling it.
     */
    public final void applyLegacySlabs() {
        // The basic exemption limit depends on the selected age group
        double slab1From = 0, slab1To = 250000, slab1Tax = 0;
        // Worked example: for "60 to 80 years", slab 1 becomes 0 - 300,000 at 0%, and slab 2
        // becomes 300,000 - 500,000 at 5%.
        if (selectedAge.equals("60 to 80 years")) slab1To = 300000;
        else if (selectedAge.equals("Above 80 years")) slab1To = 500000;
        double slab2From = slab1To, slab2To = 500000, slab2Tax = 5;
        double slab3From = slab2To, slab3To = 1000000, slab3Tax = 20;
        double slab4From = slab3To, slab4Tax = 30;

        slab1Label.setText(formatAmount(slab1From) + " - " + formatAmount(slab1To));
        slab1Input.setText(formatAmount(slab1Tax) + "%");

        slab2Label.setText(formatAmount(slab2From) + " - " + formatAmount(slab2To));
        slab2Input.setText(formatAmount(slab2Tax) + "%");
        // For "Above 80 years", slab 1 already reaches 500000, so slab 2 would be the empty range
        // 500,000 - 500,000. Its row is hidden and its rate is set to 0.
        if (slab1To == 500000) {
            slab2Layout.setVisibility(View.GONE);
            slab2Input.setText(formatAmount(0));
        } else
            slab2Layout.setVisibility(View.VISIBLE);

        slab3Label.setText(formatAmount(slab3From) + " - " + formatAmount(slab3To));
        slab3Input.setText(formatAmount(slab3Tax) + "%");

        slab4Label.setText(formatAmount(slab4From) + " and above");
        slab4Input.setText(formatAmount(slab4Tax) + "%");

        // Only four slabs apply here, so the rows that the new-regime branch shows are hidden
        // again.
        slab5Layout.setVisibility(View.GONE);
        slab6Layout.setVisibility(View.GONE);
        slab7Layout.setVisibility(View.GONE);
    }
}
