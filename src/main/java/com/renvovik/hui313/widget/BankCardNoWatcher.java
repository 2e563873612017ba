/*
 * Formats a bank card number field as the user types and reports both every change and a separate
 * "finished" signal. bind attaches one watcher as the field's text listener and also installs a
 * focus listener. afterTextChanged regroups the text into blocks of four and reports the bare
 * digits with isFinishedEdit false. It then reschedules finishCheck on the view's message queue,
 * so finishCheck runs only after 600 ms without edits, or at once when focus leaves. finishCheck
 * reports true only when the number without spaces has at least 16 characters.
 */
package com.renvovik.hui313.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * 银行卡号输入监听：每 4 位加一个空格显示；输入停顿后（或失去焦点时）卡号达到 16 位即视为输入完成，
 * 通知匹配银行。
 */
public class BankCardNoWatcher implements TextWatcher {

    /**
     * Threshold used by finishCheck: a 15-character number never triggers the finished callback,
     * while 16 or more does.
     */
    private static final int MIN_CARD_NO_LENGTH = 16;
    private static final long FINISH_DELAY = 600;

    private final EditText editText;
    private final OnCardNoChangeListener listener;
    /**
     * Guards against re-entry: replacing the Editable inside afterTextChanged calls
     * afterTextChanged again, and that nested call returns at once while this is true.
     */
    private boolean formatting;
    private final Runnable finishCheck = new Runnable() {
        @Override
        public void run() {
            String cardNo = getCardNo();
            if (cardNo.length() >= MIN_CARD_NO_LENGTH) {
                listener.onBankMatched(true, cardNo);
            }
        }
    };

    private BankCardNoWatcher(EditText editText, OnCardNoChangeListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    public static void bind(EditText editText, OnCardNoChangeListener listener) {
        final BankCardNoWatcher watcher = new BankCardNoWatcher(editText, listener);
        editText.addTextChangedListener(watcher);
        // Replaces any focus listener the field already had. On losing focus, the pending delayed
        // check is cancelled and then run immediately, so the finished callback is not delivered a
        // second time 600 ms later.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    v.removeCallbacks(watcher.finishCheck);
                    watcher.finishCheck.run();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        // Spaces are stripped before regrouping, so grouping is right wherever the user typed or
        // deleted; for example, typing a fifth digit into 1234 produces "1234 5".
        String cardNo = s.toString().replace(" ", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < cardNo.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                formatted.append(' ');
            }
            formatted.append(cardNo.charAt(i));
        }
        // The text is written back only when the grouping differs; when it does, the cursor is
        // moved to the end after the replace.
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            editText.setSelection(s.length());
        }
        listener.onCardNoChanged(cardNo);
        listener.onBankMatched(false, cardNo);
        // Cancelling and then posting restarts the 600 ms timer on each edit, so only the last
        // edit of a burst leads to finishCheck.
        editText.removeCallbacks(finishCheck);
        editText.postDelayed(finishCheck, FINISH_DELAY);
    }

    private String getCardNo() {
        return editText.getText().toString().replace(" ", "");
    }

    /**
     * 卡号变化监听
     */
    public interface OnCardNoChangeListener {

        /**
         * 卡号变化（不含空格）
         */
        void onCardNoChanged(String cardNo);

        /**
         * @param isFinishedEdit 卡号是否输入完成，完成时可按卡号匹配银行
         * @param cardNo         卡号（不含空格）
         */
        void onBankMatched(boolean isFinishedEdit, String cardNo);
    }
}
