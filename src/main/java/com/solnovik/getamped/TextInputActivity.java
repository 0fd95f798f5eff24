/*
 * Shows a text field docked at the bottom of the screen, prefilled from the launching intent, and
 * returns what the user typed. onCreate sets up the field and picks its input type from the tag
 * extra. The OK button hands the text back through setResult and finishes. onAttachedToWindow
 * moves the window to the bottom centre.
 */
package com.solnovik.getamped;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.solnovik.getampedx.R;

public class TextInputActivity extends Activity{
    InputMethodManager imm;
    Intent intent;
    String msg;
    EditText edit;
    Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.activity_text_input);

        // Full width, with height only as tall as the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(findViewById(R.id.editText), 0);
        intent = this.getIntent();
        String type = intent.getStringExtra("tag");
        String text = intent.getStringExtra("mes");
        edit = (EditText)findViewById(R.id.editText);
        edit.setText(text);
        // The "tag" extra must be present, or equals throws. KI_TEXT and KI_PHONE map to InputType
        // text and phone classes. Other tags keep the layout's input type.
        if (type.equals("KI_TEXT")){
            edit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if(type.equals("KI_PHONE")){
            edit.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        btn = (Button)findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                msg = edit.getText().toString();
                // Empty text is returned as RESULT_CANCELED, so the caller cannot tell an empty
                // entry from a cancel.
                if (msg.equals("")){
                    setResult(RESULT_CANCELED);
                }else{
                    // The launching intent is reused as the result, so its tag and mes extras come
                    // back along with textinput.
                    intent = getIntent();
                    intent.putExtra("textinput", msg);
                    setResult(RESULT_OK, intent);
                }
                // The keyboard is hidden before finish so it does not stay open over the calling
                // activity.
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                finish();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View v = getWindow().getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams)v.getLayoutParams();
        // Pins the window to the bottom edge, centred horizontally, by updating the decor view's
        // layout params.
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        getWindowManager().updateViewLayout(v, lp);  
    }
}
