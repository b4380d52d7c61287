/*
 * Rebroadcasts each incoming SMS part inside this app. Every PDU in the received extras becomes
 * its own broadcast with action SmsMessage.intent1.MAIN, carrying the body under GETMSG and the
 * sender under SENDER.
 */
package com.fenbenor.easysim.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle myBundle 		= intent.getExtras() ;

        if (myBundle != null){
			/* Retrieve the SMS Messages received */
            Object [] pdus = (Object[]) myBundle.get("pdus") ;
            // Extras without a pdus entry end the handling with nothing sent.
            if(pdus == null){
                return;
            }
            // A long message split into several parts yields one broadcast per part, not one
            // joined text.
            for (Object pdu : pdus) {

				/* Create SmsMessage from serialized byte array (PDUs) */
                SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
				/* Fetch sender's phone number */
                String sender = message.getOriginatingAddress();
				/* Fetch the text message */
                String msg = message.getMessageBody();

                Log.i(this.getClass().getSimpleName(), sender);

                Intent sendMsg = new Intent("SmsMessage.intent1.MAIN");
                // setPackage limits delivery to receivers in this app's own package.
                sendMsg.setPackage(context.getPackageName());
                sendMsg.putExtra("GETMSG", msg);
                sendMsg.putExtra("SENDER", sender);

                context.sendBroadcast(sendMsg);
            }
        }
    }
}
