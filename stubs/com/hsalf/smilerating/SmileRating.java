// Stand-in for the SmileRating library, which no registry here serves: the user picks one of five
// smiles, 0 (worst) to 4 (best), shown as five words rather than drawn faces.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {

    private static final String[] WORDS = {"Terrible", "Bad", "Okay", "Good", "Great"};

    private int selectedSmile = -1;

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < WORDS.length; i++) {
            final int smile = i;
            TextView word = new TextView(context);
            word.setText(WORDS[i]);
            word.setGravity(Gravity.CENTER);
            word.setPadding(0, 24, 0, 24);
            word.setOnClickListener(v -> select(smile));
            addView(word, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(-1);
    }

    private void select(int smile) {
        selectedSmile = smile;
        for (int i = 0; i < getChildCount(); i++) {
            TextView word = (TextView) getChildAt(i);
            word.setBackgroundColor(i == smile ? Color.parseColor("#00897B") : Color.parseColor("#E0E0E0"));
            word.setTextColor(i == smile ? Color.WHITE : Color.BLACK);
        }
    }

    /** The picked smile, 0 to 4, or -1 before one is picked. */
    public int getSelectedSmile() {
        return selectedSmile;
    }
}
