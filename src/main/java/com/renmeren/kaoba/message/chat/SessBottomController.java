/*
 * Wires every control of the chat input area to one onClick, which branches on view id, and
 * reports user actions to the ISessController: typed text, voice files with their length, chosen
 * big emotions and invites. Panel state lives in the views and not in fields. chat_panel is the
 * container, emotionPanel and attachPanel are alternatives shown inside it, and the soft keyboard
 * is hidden whenever one of them opens. Voice uses one MediaRecorder at a time, created on press
 * and released on release or cancel. Picker results are not handled here; they return to the
 * activity.
 */
package com.renmeren.kaoba.message.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.dratera.lib.bitmap.FileManager;
import com.dratera.lib.view.SwipeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The chat's input area (sess_bottom_case of chat_session_view): text with small emotions, the
 * emotion panel (small ones go into the text, big ones are sent at once), the attach panel
 * (picture, photo, video, and invite in a group) and hold-to-talk voice. Pickers are started on
 * the activity with ChatSessionFragment's request codes.
 */
public class SessBottomController implements View.OnClickListener {

    /**
     * Request codes passed to the activity's startActivityForResult. The activity's
     * onActivityResult must use the same values to recognise the photo, image and video results.
     */
    private static final int REQUEST_CAPTURE_PHOTO = 101;
    private static final int REQUEST_PICK_IMAGE = 103;
    private static final int REQUEST_PICK_VIDEO = 104;

    private final Activity activity;
    private final Handler handler;
    private final ISessController controller;
    private final long sessionId;
    private final boolean isGroup;

    private final EditText input;
    private final TextView voiceButton;
    private final View panel;
    private final View emotionPanel;
    private final View attachPanel;
    private SwipeView.InterceptListener interceptListener;

    /**
     * Non-null only between a successful start and the next stop or release. stopRecording relies
     * on this to ignore a release when nothing is being recorded.
     */
    private MediaRecorder recorder;
    /**
     * Path of the current or last recording. A new UUID name is used each time, so recordings do
     * not overwrite each other.
     */
    private String recordPath;
    /**
     * Wall-clock start time in milliseconds, used to compute the duration in whole seconds.
     */
    private long recordStart;

    public SessBottomController(Activity activity, View root, Handler handler, ISessController controller,
            long sessionId, boolean isGroup, int offset) {
        this.activity = activity;
        this.handler = handler;
        this.controller = controller;
        this.sessionId = sessionId;
        this.isGroup = isGroup;

        View inputRow = root.findViewById(R.id.chat_input_row);
        // offset widens only the left padding of the input row, on top of what the layout set. For
        // example, 12 px on top of 8 px gives 20 px.
        inputRow.setPadding(inputRow.getPaddingLeft() + offset, inputRow.getPaddingTop(),
                inputRow.getPaddingRight(), inputRow.getPaddingBottom());
        input = (EditText) root.findViewById(R.id.chat_input);
        voiceButton = (TextView) root.findViewById(R.id.chat_voice_button);
        panel = root.findViewById(R.id.chat_panel);
        emotionPanel = root.findViewById(R.id.chat_emotion_panel);
        attachPanel = root.findViewById(R.id.chat_attach_panel);

        root.findViewById(R.id.chat_send).setOnClickListener(this);
        root.findViewById(R.id.chat_emotion_toggle).setOnClickListener(this);
        root.findViewById(R.id.chat_attach_toggle).setOnClickListener(this);
        root.findViewById(R.id.chat_voice_toggle).setOnClickListener(this);
        root.findViewById(R.id.chat_attach_image).setOnClickListener(this);
        root.findViewById(R.id.chat_attach_photo).setOnClickListener(this);
        root.findViewById(R.id.chat_attach_video).setOnClickListener(this);
        View invite = root.findViewById(R.id.chat_attach_invite);
        invite.setOnClickListener(this);
        // The invite button is registered for clicks in every chat but is visible only in groups.
        invite.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        // Tapping the text field closes whichever panel is open.
        input.setOnClickListener(this);

        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // true is returned for every event, so the button keeps receiving the gesture
                // after ACTION_DOWN. ACTION_UP sends the recording, and ACTION_CANCEL, for example
                // when a parent takes over the touch, discards it. Moves are ignored, so sliding
                // off the button still sends on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecording();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopRecording(true);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecording(false);
                }
                return true;
            }
        });

        initEmotions((GridView) root.findViewById(R.id.chat_express_grid),
                (GridView) root.findViewById(R.id.chat_big_emotion_grid));
    }

    private void initEmotions(GridView expressGrid, GridView bigGrid) {
        final ChatViewUtil util = ChatViewUtil.getInstance(activity);
        // The keys are copied in the map's insertion order, which is the resource array order, so
        // a grid position maps back to its name.
        final List<String> names = new ArrayList<String>(util.getExpressions().keySet());
        // Resource id 0 is used because getView is overridden and never inflates a layout.
        expressGrid.setAdapter(new ArrayAdapter<String>(activity, 0, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused only when they are ImageViews.
                ImageView v = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                v.setImageResource(util.getExpressions().get(getItem(position)));
                return v;
            }
        });
        expressGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is formatted before insertion so it shows as its image at once, sized
                // from the input's text size.
                appendText(util.formatText(names.get(position), input, 0));
            }
        });

        final List<BigEmotionParser$BigEmotionItem> items = BigEmotionParser.getItems(activity);
        bigGrid.setAdapter(new ArrayAdapter<BigEmotionParser$BigEmotionItem>(activity, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                BigEmotionParser$BigEmotionItem item = getItem(position);
                // Big emotion cells show the emotion text, not the image. The item goes into the
                // tag because sendBigEmotion reads it from the clicked view.
                v.setText(item.emotionName);
                v.setTag(item);
                return v;
            }
        });
        bigGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                controller.sendBigEmotion(view);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_send) {
            String text = getText();
            // The controller gets the text even when it is blank. The input is cleared only when
            // there was non-space content, so for example "  " stays in place.
            controller.sendTextFromInput(text);
            if (text.trim().length() > 0) {
                input.setText("");
            }
        } else if (id == R.id.chat_emotion_toggle) {
            togglePanel(emotionPanel);
        } else if (id == R.id.chat_attach_toggle) {
            togglePanel(attachPanel);
        } else if (id == R.id.chat_voice_toggle) {
            // voice is true when switching to the hold-to-talk button and false when switching
            // back to the text field. Either way the panel closes and the keyboard is hidden.
            boolean voice = voiceButton.getVisibility() != View.VISIBLE;
            voiceButton.setVisibility(voice ? View.VISIBLE : View.GONE);
            input.setVisibility(voice ? View.GONE : View.VISIBLE);
            hidePanel();
            hideSoftInput();
        } else if (id == R.id.chat_attach_image) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else if (id == R.id.chat_attach_photo) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Every capture writes to the same chat/chatjpg.jpg and replaces the previous one, so
            // the result must be read before another capture starts.
            File file = new File(FileManager.getFilePath("chat", "chatjpg.jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            activity.startActivityForResult(intent, REQUEST_CAPTURE_PHOTO);
        } else if (id == R.id.chat_attach_video) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, REQUEST_PICK_VIDEO);
        } else if (id == R.id.chat_attach_invite) {
            controller.inviteFriends();
        } else if (id == R.id.chat_input) {
            hidePanel();
        }
    }

    private void togglePanel(View which) {
        // The panel opens when the container is hidden or a different panel is showing, and closes
        // when the same panel is tapped again. For example, with emotions open, tapping attach
        // makes show true and attach replaces emotions. Tapping attach again makes show false and
        // the container hides.
        boolean show = panel.getVisibility() != View.VISIBLE || which.getVisibility() != View.VISIBLE;
        if (show) {
            hideSoftInput();
            emotionPanel.setVisibility(which == emotionPanel ? View.VISIBLE : View.GONE);
            attachPanel.setVisibility(which == attachPanel ? View.VISIBLE : View.GONE);
            panel.setVisibility(View.VISIBLE);
        } else {
            hidePanel();
        }
    }

    private void startRecording() {
        controller.stopPlayback();
        recordPath = FileManager.getFilePath("chat", UUID.randomUUID().toString() + ".amr");
        // MediaRecorder needs this order: source, format, encoder, file, then prepare and start.
        // Any failure releases the recorder, leaving it null, so the following release of the
        // button does nothing.
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
            // recordStart is set only after start succeeds, so set-up time is not counted in the
            // duration.
            recordStart = System.currentTimeMillis();
            voiceButton.setText(R.string.chat_voice_release);
        } catch (Exception e) {
            releaseRecorder();
        }
    }

    private void stopRecording(boolean send) {
        if (recorder == null) {
            return;
        }
        // The duration is truncated to whole seconds. For example, 1.9 s gives 1 and is sent,
        // while 0.8 s gives 0 and is dropped.
        int duration = (int) ((System.currentTimeMillis() - recordStart) / 1000);
        try {
            // MediaRecorder.stop throws when no valid audio was captured, for example on a very
            // quick tap. That recording is then not sent.
            recorder.stop();
        } catch (Exception e) {
            send = false;
        }
        // The recorder is always released before the button text resets, so the next press starts
        // with a null recorder.
        releaseRecorder();
        voiceButton.setText(R.string.chat_voice_hold);
        // Less than a second is not sent.
        if (send && duration >= 1) {
            controller.sendVoice(recordPath, duration);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public void requestInputFocus() {
        input.requestFocus();
    }

    public void appendText(CharSequence text) {
        // Inserts at the cursor, or at the end when there is no selection (-1). Spans in the
        // inserted text, such as emotion images, are kept.
        input.getText().insert(input.getSelectionStart() < 0 ? input.length() : input.getSelectionStart(), text);
    }

    public void setText(String text) {
        // Unlike setDraft, this takes plain text and adds its emotion images here. The cursor
        // moves to the end.
        input.setText(ChatViewUtil.getInstance(activity).formatText(text, input, 0));
        input.setSelection(input.length());
    }

    public void setDraft(CharSequence draft) {
        // The draft is used as given, so any spans it already carries are kept.
        input.setText(draft);
        input.setSelection(input.length());
    }

    /**
     * A group mention: the name becomes the input's hint.
     */
    public void setMentionName(String name) {
        // A null name clears the hint.
        input.setHint(name == null ? null : "@" + name);
    }

    public String getText() {
        return input.getText().toString();
    }

    public void addTextWatcher(TextWatcher watcher) {
        input.addTextChangedListener(watcher);
    }

    public void setInterceptListener(SwipeView.InterceptListener listener) {
        this.interceptListener = listener;
    }

    /**
     * @return whether the keyboard was open
     */
    public boolean hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns false when there is no input method manager or the keyboard was not showing.
        return imm != null && imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    public void hidePanel() {
        // Only the container is hidden. The inner panel shown last stays visible inside it, and
        // togglePanel sets both inner panels again on the next open.
        panel.setVisibility(View.GONE);
    }

    public boolean isPanelHidden() {
        return panel.getVisibility() != View.VISIBLE;
    }

    public void release() {
        // Stops any recording in progress without sending it, and does nothing when no recording
        // is running.
        stopRecording(false);
    }
}
