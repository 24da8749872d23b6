/*
 * Fills one history row from a Historique. The creation date is reformatted for display, and the
 * id, the amount and a points line are shown as text. The four text views are public fields, so
 * callers can reach them directly.
 */
package com.obverix.dotit.carthageland.adapters.holder;

import android.view.View;

import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.custom.CustomTextView;
import com.obverix.dotit.carthageland.models.Historique;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryHolder extends BaseHolder {

    public CustomTextView code;
    public CustomTextView montant;
    public CustomTextView date;
    public CustomTextView points;

    public HistoryHolder(View v) {
        super(v);

        code = (CustomTextView) v.findViewById(R.id.code);
        montant = (CustomTextView) v.findViewById(R.id.montant);
        date = (CustomTextView) v.findViewById(R.id.first_date);
        points = (CustomTextView) v.findViewById(R.id.points);



    }

    /**
     * The creation date is split at '+', and the first part must match yyyy-MM-dd'T'HH:mm:ss.
     * Otherwise ParseException reaches the caller.
     */
    public void bind(Historique historique) throws ParseException {

        // Splitting on the escaped '+' drops a trailing offset: a timestamp followed by +01:00
        // keeps only the part before the plus.
        String[] words = historique.getCreationDate().toString().split("\\+");

        Date incomingDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(words[0]);
        // Both formats use the device's default locale and time zone, so the month name follows
        // the device language and no time shift is applied.
        String dataFormatData = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss").format(incomingDate);

        date.setText(dataFormatData.toString());
        code.setText(historique.getId_historique());
        montant.setText(historique.getMontant());
        // The amount is shown with a leading minus and a points suffix; for example, an amount of
        // 30 gives "-30 points".
        points.setText( "-"+ historique.getMontant() + " points");

    }
}
