/*
 * Fills five text labels with descriptive panchang texts when the view is bound. bindData creates
 * a new VedicCalendar from the activity and passes each text to its own setter. Each setter leaves
 * its label unchanged when either the label or the text is null, so the label keeps its previous
 * or layout text.
 */
package app.calendar.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.base.BaseActivity;
import app.base.BaseFragment;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.VedicCalendar;

public class PanchangDetailsFragment extends BaseFragment {

    protected TextView lblVara;
    protected TextView lblTithi;
    protected TextView lblNakshatra;
    protected TextView lblYoga;
    protected TextView lblKarana;

    @Override
    protected void setupViews(View view) {
        if (null != view) {
            lblVara = view.findViewById(R.id.section_label_vara);
            lblTithi = view.findViewById(R.id.section_label_tithi);
            lblNakshatra = view.findViewById(R.id.section_label_nakshara);
            lblYoga = view.findViewById(R.id.section_label_yoga);
            lblKarana = view.findViewById(R.id.section_label_karana);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.calc_sting_list_fragment;
    }

    @Override
    protected void bindData() {
        VedicCalendar vedic = new VedicCalendar(getActivity());
        // The vara line is written as "<ruler label>: <name>" only when the name is non-empty;
        // otherwise setVara is not called and the label keeps its layout text.
        if (!TextUtils.isEmpty(vedic.getCurrentVara().getName())) {
            setVara(String.format("%s: %s", getString(R.string.ruler), vedic.getCurrentVara().getName()));
        }
        setTithi(vedic.getTithiDescription());
        setNakshatra(vedic.getNakshatraDescription());
        setYoga(vedic.getYogaMeaning());
        // The label bound as karana receives getRulerText.
        setKarana(vedic.getRulerText());
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    /**
     * The same null rule applies to all five setters: a missing label or a null text leaves the
     * label as it was.
     */
    public void setKarana(String karana) {
        if (null != lblKarana && null != karana) {
            lblKarana.setText(karana);
        }
    }

    public void setNakshatra(String nakshatraText) {
        if (null != lblNakshatra && null != nakshatraText) {
            lblNakshatra.setText(nakshatraText);
        }
    }

    public void setTithi(String tithiName) {
        if (null != lblTithi && null != tithiName) {
            lblTithi.setText(tithiName);
        }
    }

    public void setVara(String varaName) {
        if (null != lblVara && null != varaName) {
            lblVara.setText(varaName);
        }
    }

    public void setYoga(String yogaName) {
        if (null != lblYoga && null != yogaName) {
            lblYoga.setText(yogaName);
        }
    }
}
