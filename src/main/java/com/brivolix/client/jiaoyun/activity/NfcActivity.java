/*
 * Shows the ID and some type details of an NFC tag held to the device while this screen is in
 * front. onCreate prepares a PendingIntent that targets this same activity as single-top, plus
 * three intent filters. onResume turns on foreground dispatch with them and onPause turns it off,
 * so tags are routed here only while the screen is resumed. A discovered tag arrives through
 * onNewIntent, and readTag turns its ID into hex and adds the Ultralight type and NDEF size before
 * writing the text into the hint view.
 */
package com.brivolix.client.jiaoyun.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.base.BaseActivity;
import com.brivolix.client.jiaoyun.util.ToastUtils;

public class NfcActivity extends BaseActivity{
    private NfcAdapter nfcAdapter = null;
    private PendingIntent pendingIntent = null;
    private IntentFilter tagFilter = null;
    private IntentFilter ndefFilter = null;
    private IntentFilter techFilter = null;

    private Tag tag;
    private String bytesToHex(final byte[] bytes) {
        return bytesToHex(bytes, true);
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. A null or empty array returns
     * null rather than an empty string. For {0x0A, (byte) 0xF3} the result is 0AF3.
     */
    private String bytesToHex(final byte[] bytes, boolean hasPrefix) {
        StringBuilder resultStrBuilder = new StringBuilder();
        if (hasPrefix) {
            resultStrBuilder.append("");
        }
        if (bytes != null && bytes.length > 0) {
            char[] hex = new char[2];
            for (int i = 0; i < bytes.length; ++i) {
                // The byte is sign-extended to int before the shift, so & 0xf keeps only the top
                // nibble. For (byte) 0xF3, which is -13, this gives 0xF, written as F.
                hex[0] = Character
                        .toUpperCase(Character.forDigit((bytes[i] >>> 4) & 0xf, 16));
                hex[1] = Character
                        .toUpperCase(Character.forDigit(bytes[i] & 0xf, 16));
                System.out.println(hex);
                resultStrBuilder.append(hex);
            }
            return resultStrBuilder.toString();
        }
        return null;
    }
    private void initNfc() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        // SINGLE_TOP makes the dispatched tag intent reach onNewIntent of the running instance
        // instead of starting a new one.
        pendingIntent = PendingIntent.getActivity(this, 0,new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        tagFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        tagFilter.addCategory(Intent.CATEGORY_DEFAULT);
        techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        techFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ndefFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        ndefFilter.addCategory(Intent.CATEGORY_DEFAULT);
    }
    /**
     * Android allows foreground dispatch only while the activity is resumed, which is why onResume
     * calls this.
     */
    private void enableForeground() {
        // devices without NFC have no adapter
        if (nfcAdapter == null) {
            return;
        }
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, new IntentFilter[] { tagFilter, ndefFilter, techFilter }, null);
    }

    private void disableForeground() {
        if (nfcAdapter == null) {
            return;
        }
        nfcAdapter.disableForegroundDispatch(this);
    }
    /**
     * Expects the intent to carry a tag extra. Techs are checked in the tag's own order, and the
     * Ultralight branch replaces any tech text set before it rather than adding to it.
     */
    public void readTag(Intent intent) {
        tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        String ID = "" + bytesToHex(tag.getId()) + "\n";
        ToastUtils.showToast("");
        String tech = "";
        String[] techList = tag.getTechList();
        for (int i = 0; i < techList.length; i++) {
            if (techList[i].equals(NfcA.class.getName())) {
                NfcA.get(tag);
                try {
                    if ("".equals(tech)) {
                        tech = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (techList[i].equals(MifareUltralight.class.getName())) {
                MifareUltralight mifareUlTag = MifareUltralight.get(tag);
                String tmpType = "";
                // Ultralight variants other than the two listed leave the type name empty.
                switch (mifareUlTag.getType()) {
                    case MifareUltralight.TYPE_ULTRALIGHT:
                        tmpType = "Ultralight";
                        break;
                    case MifareUltralight.TYPE_ULTRALIGHT_C:
                        tmpType = "Ultralight C";
                        break;
                    default:
                        break;
                }

                tech = (tmpType + "");

                Ndef ndefTag = Ndef.get(tag);
                // Ndef.get returns null for tags that are not NDEF-formatted, so the size line is
                // added only for NDEF tags.
                if (ndefTag != null) {
                    int size = ndefTag.getMaxSize();
                    tech += ("最大数据尺寸:" + size + "\n");
                }
            }
        }
        ((TextView) findViewById(R.id.tv_nfc_hint)).setText(ID + tech);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc);

        initToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initNfc();
    }
    @Override
    protected void onNewIntent(Intent intent) {    // if running in foreground mode, read tag when discovered
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Only TAG_DISCOVERED intents are read; tech and NDEF intents arriving here are ignored.
        if(NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)){
            readTag(intent);
        }
    }

    @Override
    protected void onPause() {                     // stop foreground processing
        super.onPause();
        // Pairs with enableForeground in onResume.
        disableForeground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dispatch is enabled again on every resume because onPause turned it off.
        enableForeground();
    }
}
