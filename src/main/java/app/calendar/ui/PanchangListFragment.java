/*
 * Fills the same five labels as PanchangDetailsFragment, using the same layout, but with date,
 * time-range and hora texts from a new VedicCalendar. Every text passes through shortenMonthName
 * before it is shown. setupViews looks up only those labels that are still null, so a label found
 * once is kept even if a later view is passed in.
 */
package app.calendar.ui;

import android.view.View;
import android.widget.TextView;

import app.base.BaseActivity;
import app.base.BaseFragment;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.VedicCalendar;

public class PanchangListFragment extends BaseFragment {

    protected TextView lblVara;
    protected TextView lblTithi;
    protected TextView lblNakshatra;
    protected TextView lblYoga;
    protected TextView lblKarana;

    @Override
    protected void setupViews(View view) {
        if (null != view) {
            if (null == lblVara) {
                lblVara = view.findViewById(R.id.section_label_vara);
            }
            if (null == lblTithi) {
                lblTithi = view.findViewById(R.id.section_label_tithi);
            }
            if (null == lblNakshatra) {
                lblNakshatra = view.findViewById(R.id.section_label_nakshara);
            }
            if (null == lblYoga) {
                lblYoga = view.findViewById(R.id.section_label_yoga);
            }
            if (null == lblKarana) {
                lblKarana = view.findViewById(R.id.section_label_karana);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.calc_sting_list_fragment;
    }

    @Override
    protected void bindData() {
        VedicCalendar vedic = new VedicCalendar(getActivity());
        setVara(vedic.getDateRange());
        setTithi(vedic.getTithiRange());
        setNakshatra(vedic.getNakshatraTimeText());
        setYoga(vedic.getYogaText());
        // The label bound as karana receives the hora text.
        setKarana(vedic.getHoraText());
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    /**
     * Replaces every occurrence of "февр." with "фев.", so "3 февр. 10:15" becomes "3 фев. 10:15";
     * a null input is returned unchanged.
     */
    String shortenMonthName(String mn) {
        if (null != mn) {
            return mn.replace("февр.", "фев.");
        }
        return mn;
    }

    /**
     * Each setter skips a null text or a missing label and shortens the text before setting it.
     */
    public void setKarana(String karana) {
        if (null != lblKarana && null != karana) {
            lblKarana.setText(shortenMonthName(karana));
        }
    }

    public void setNakshatra(String nakshatraText) {
        if (null != lblNakshatra && null != nakshatraText) {
            lblNakshatra.setText(shortenMonthName(nakshatraText));
        }
    }

    public void setTithi(String tithiName) {
        if (null != lblTithi && null != tithiName) {
            lblTithi.setText(shortenMonthName(tithiName));
        }
    }

    public void setVara(String varaName) {
        if (null != lblVara && null != varaName) {
            lblVara.setText(shortenMonthName(varaName));
        }
    }

    public void setYoga(String yogaName) {
        if (null != lblYoga && null != yogaName) {
            lblYoga.setText(shortenMonthName(yogaName));
        }
    }
}
