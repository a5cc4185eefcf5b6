/*
 * Opens an in-app web page from the about screen: kind 0 starts WebViewActivity with the
 * privacy-policy title and address, and every other kind opens the user-agreement page in the same
 * way.
 */
package app.run;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.example.hongqingting.AboutActivity;
import com.example.hongqingting.WebViewActivity;

public final class AgreementClickListener implements View.OnClickListener {
    /**
     * Only 0 is handled specially, so any other value, including a negative one, opens the user
     * agreement.
     */
    public final int kind;
    public final AboutActivity activity;

    public AgreementClickListener(AboutActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The activity serves as the Context both for building the explicit Intent and for
        // starting it.
        Context context = activity;
        switch (kind) {
            case 0: {
                // 隐私政策
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("extra_title", "隐私政策");
                intent.putExtra("extra_url", "http://campus-run.example/app/yszc.html");
                context.startActivity(intent);
                return;
            }
            default: {
                // 用户协议
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("extra_title", "用户协议");
                intent.putExtra("extra_url", "http://campus-run.example/app/yhxy.html");
                context.startActivity(intent);
                return;
            }
        }
    }
}
