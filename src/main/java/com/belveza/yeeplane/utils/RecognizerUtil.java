/*
 * Wraps one SpeechRecognizer that is created lazily and listens in cycles. Each result or error
 * restarts listening while mListening is set. stopRecognize cancels the current session but keeps
 * the recognizer, while exitRecognize destroys it so the next startRecognize builds a new one.
 * Each recognised phrase goes to exactly one CommandListener method, chosen by the first keyword
 * pattern that matches.
 */
package com.belveza.yeeplane.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Voice control: listens with Android's SpeechRecognizer, turns the best result into a command for
 * the CommandListener and listens again until stopRecognize().
 */
public class RecognizerUtil implements RecognitionListener {
    private static final String TAG = "RecognizerUtil";
    // Index = command: 0 left, 1 right, 2 forward, 3 back (flyTo), 4 up, 5 down.
    private static final Pattern[] WORDS = {
            Pattern.compile("\\bleft\\b|左"), Pattern.compile("\\bright\\b|右"),
            Pattern.compile("\\bforward\\b|前"), Pattern.compile("\\bback\\b|后"),
            Pattern.compile("\\bup\\b|上"), Pattern.compile("\\bdown\\b|下")};

    private final Context mContext;
    private SpeechRecognizer mRecognizer;
    private CommandListener mCommandListener;
    private boolean mListening;

    public RecognizerUtil(Context context) {
        mContext = context;
    }

    public void setCommandListener(CommandListener listener) {
        mCommandListener = listener;
    }

    public void startRecognize() {
        if (mRecognizer == null) {
            mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
            mRecognizer.setRecognitionListener(this);
        }
        // Set before listen so that callbacks from this session keep the cycle going.
        mListening = true;
        listen();
    }

    public void stopRecognize() {
        mListening = false;
        if (mRecognizer != null) {
            // Cancel ends the session without delivering results, so the loop stops even though
            // the recognizer is kept.
            mRecognizer.cancel();
        }
    }

    public void exitRecognize() {
        mListening = false;
        if (mRecognizer != null) {
            mRecognizer.destroy();
            // Nulled so startRecognize creates and registers a fresh recognizer.
            mRecognizer = null;
        }
    }

    private void listen() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mRecognizer.startListening(intent);
    }

    private void dispatch(String text) {
        // Lowercases with the root locale so the patterns match any casing regardless of the
        // device language. The original text is still what reaches the listener.
        String lower = text.toLowerCase(Locale.ROOT);
        for (int i = 0; i < WORDS.length; i++) {
            if (WORDS[i].matcher(lower).find()) {
                // Indexes 0 to 3 are the direction codes flyTo expects.
                if (i < 4) {
                    mCommandListener.flyTo(i, text);
                } else if (i == 4) {
                    mCommandListener.flyUp(text);
                } else {
                    mCommandListener.flyDown(text);
                }
                return;
            }
        }
        // Text with no keyword is passed through as a plain message.
        mCommandListener.onMessage(text);
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        Log.d(TAG, "onResults: " + texts);
        if (texts != null && !texts.isEmpty() && mCommandListener != null) {
            // Only the top-ranked hypothesis is used; the other alternatives are ignored.
            dispatch(texts.get(0));
        }
        if (mListening) {
            listen();
        }
    }

    @Override
    public void onError(int error) {
        Log.d(TAG, "onError: " + error);
        // Errors such as no match or a timeout just restart listening, so recognition keeps going
        // until stopped.
        if (mListening) {
            listen();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
