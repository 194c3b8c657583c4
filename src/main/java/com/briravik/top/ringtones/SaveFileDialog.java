package com.briravik.top.ringtones;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * Asks for the name to save a ringtone under. Save puts the typed name, without ".mp3", in
 * message.obj and sends the message.
 */
public class SaveFileDialog {

    private final AlertDialog.Builder builder;

    public SaveFileDialog(Context context, String fileName, final Message message, int position) {
        final EditText nameText = new EditText(context);
        nameText.setSingleLine();
        // The handler adds ".mp3" itself, so the suggested name goes without it.
        nameText.setText(fileName.replaceFirst("\\.mp3$", ""));

        builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.context_menu_save_ringtone)
                .setView(nameText)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        message.obj = nameText.getText().toString();
                        message.sendToTarget();
                    }
                })
                .setNegativeButton("Cancel", null);
    }

    public void show() {
        builder.show();
    }
}
