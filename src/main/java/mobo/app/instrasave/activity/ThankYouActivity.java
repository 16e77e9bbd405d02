/*
 * Exit confirmation screen. It lets the application object show its counted ad when one has
 * loaded, then shows a success dialog that can only close through its two buttons. Confirming
 * finishes this screen; declining reopens the home screen and then finishes.
 */
package mobo.app.instrasave.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.pedant.SweetAlert.SweetAlertDialog;

import mobo.app.instrasave.InstraApplication;
import mobo.app.instrasave.R;

public class ThankYouActivity extends Activity {

    SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);

        InstraApplication application = (InstraApplication) getApplication();
        // countAndShowAd is only called once the application reports a loaded ad.
        if (application.isAdLoaded()) {
            application.countAndShowAd();
        }


        dialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        // Back and outside taps cannot close the dialog, so one of the two buttons must be chosen.
        dialog.setCancelable(false);
        dialog.setTitleText("Thank You!");
        dialog.setContentText("We hope that you enjoyed our app! \n\nAre you want to exit from our app?");
        dialog.setConfirmText("Yes, I Want!");
        dialog.setCancelText("Opps!, No");
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                // Declining reopens home before this screen finishes.
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                finish();
            }
        });
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
                // Confirming only finishes this screen and starts nothing else.
                finish();
            }
        });
        dialog.show();
    }
}
