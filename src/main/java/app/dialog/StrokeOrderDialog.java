/*
 * Builds and shows a dialog that animates the stroke order of one kanji. It inflates a layout into
 * a white LinearLayout and connects every control to a single StrokeView, which each listener
 * captures as a final local. The variation buttons, the two checkboxes and the playback buttons
 * all act only on that view. Pause and play swap which of the two playback bars is visible, and
 * the step buttons live in the paused bar. The step buttons move the view's target position in
 * whole strokes and wrap around at either end.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.MasonryGroup;
import com.melnofen.akebifree.views.holo.StrokeView;

import app.ui.ViewHelper;
import app.ui.view.IconTinter;
import app.util.ColorUtils;

public class StrokeOrderDialog {

    public static void show(Context context, String kanji) {
        LinearLayout root = new LinearLayout(context);
        root.setBackgroundColor(ViewHelper.getWhiteColor());
        LayoutInflater.from(context).inflate(R.layout.kanji_stroke_order, root, true);
        final StrokeView strokeView = (StrokeView) root.findViewById(R.id.stroke_view);
        // The variation count and names below are read from the view after setKanji, so they
        // describe this kanji.
        strokeView.setKanji(kanji);
        strokeView.setStrokeColour(ColorUtils.getColor(context, R.attr.akebiKanjiGridAccentColourDark));

        TextView variationsTitle = (TextView) root.findViewById(R.id.stroke_variations_title);
        MasonryGroup variations = (MasonryGroup) root.findViewById(R.id.stroke_variations);
        variations.setFill(true);
        variations.setGravity(Gravity.CENTER);
        // One button is added per variation, labelled by getStrokeName(i); with zero variations
        // both the title and the group are hidden instead.
        int numVariations = strokeView.getNumVariations();
        if(numVariations >= 1) {
            variationsTitle.setVisibility(View.VISIBLE);
            variations.setVisibility(View.VISIBLE);
            for (int i = 0; i < numVariations; i++) {
                String name = strokeView.getStrokeName(i);
                Button button = new Button(context);
                button.setText(name);
                button.setGravity(Gravity.CENTER);
                // The loop index is copied into a final local so that each listener keeps its own
                // index; for example, the third button always calls setVariation(2).
                final int variation = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        strokeView.setVariation(variation);
                    }
                });
                variations.addView(button);
            }
        } else {
            variationsTitle.setVisibility(View.GONE);
            variations.setVisibility(View.GONE);
        }

        final LinearLayout animationPlaying = (LinearLayout) root.findViewById(R.id.stroke_playback_playing);
        Button pause = (Button) animationPlaying.findViewById(R.id.stroke_pause);
        IconTinter.tintButton(context, pause);
        final LinearLayout animationPaused = (LinearLayout) root.findViewById(R.id.stroke_playback_paused);
        Button playRepeat = (Button) animationPaused.findViewById(R.id.stroke_play);
        IconTinter.tintButton(context, playRepeat);
        Button forward = (Button) animationPaused.findViewById(R.id.stroke_next);
        IconTinter.tintButton(context, forward);
        Button back = (Button) animationPaused.findViewById(R.id.stroke_prev);
        IconTinter.tintButton(context, back);
        CheckBox background = (CheckBox) root.findViewById(R.id.stroke_background);
        // Both boxes are checked before any listener is attached, so these setChecked calls do not
        // reach the StrokeView.
        background.setChecked(true);
        CheckBox numbers = (CheckBox) root.findViewById(R.id.stroke_numbers);
        numbers.setChecked(true);

        numbers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                strokeView.setShowNumbers(isChecked);
            }
        });
        background.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                strokeView.setShowBackground(isChecked);
            }
        });

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing puts the view in TowardTarget mode and reveals the paused bar, which
                // holds the play and step buttons.
                strokeView.setAnimationMode(StrokeView.AnimationMode.TowardTarget);
                animationPaused.setVisibility(View.VISIBLE);
                animationPlaying.setVisibility(View.GONE);
            }
        });
        playRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playing puts the view in Repeating mode and shows the playing bar, which hides
                // the step buttons.
                strokeView.setAnimationMode(StrokeView.AnimationMode.Repeating);
                animationPlaying.setVisibility(View.VISIBLE);
                animationPaused.setVisibility(View.GONE);
            }
        });

        // skip forward by clicking
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding 0.001 before ceil makes a whole-number target move to the next stroke:
                // 2.0 becomes ceil(2.001) = 3, while 2.4 becomes 3. With 5 strokes, a target of 5
                // becomes 6, which is greater than 5, so it wraps to 0.
                strokeView.setTargetU(Math.ceil(strokeView.getTargetU() + 0.001));
                if(strokeView.getTargetU() > strokeView.getNumStrokes()) {
                    strokeView.setTargetU(0);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the forward step: 3.0 becomes floor(2.999) = 2, and 2.6 becomes 2.
                // A target of 0 becomes -1, which wraps to getNumStrokes().
                strokeView.setTargetU(Math.floor(strokeView.getTargetU() - 0.001));
                if(strokeView.getTargetU() < 0) {
                    strokeView.setTargetU(strokeView.getNumStrokes());
                }
            }
        });

        // The dialog has no buttons of its own; root is its whole content.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(root);
        builder.show();

    }

}
