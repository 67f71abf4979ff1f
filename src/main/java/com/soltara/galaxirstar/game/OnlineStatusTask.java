/*
 * Queries the server's online status once over UDP and writes the result into the home screen's
 * online label. The listener is registered before the socket starts and the request is sent, so an
 * immediate reply is not missed; the reply text is used as the player count. The thread then waits
 * 500 ms and stops the server whatever happened, so only a reply within that window is shown.
 */
package com.soltara.galaxirstar.game;

import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.TextView;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.multiplayer.UDPListener;
import com.soltara.galaxirstar.multiplayer.UDPServer;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

class OnlineStatusTask implements Runnable {

	private final GalaxIR activity;
	
	OnlineStatusTask(GalaxIR activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		final UDPServer udp = new UDPServer();
		try {
			udp.addListener(new UDPListener() {
				@Override
				public void onUDPReceive(final String message) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TextView tvOnline = (TextView)GalaxIR.getInstance().findViewById(R.id.tvOnlineLabel);
							// When the label is not in the current layout, the reply is dropped.
							if (tvOnline != null) {
								String txt = activity.getString(R.string.server_status)+" <font color='#40e000'>"+activity.getString(R.string.server_status_online)+"</font>";
								txt += "<br>"+message+" "+activity.getString(R.string.online_player);
								// With a count of 0 or 1, the plural endings are trimmed from the
								// text.
								if (message.equals("0") || message.equals("1")) {
									txt = txt.replace("és", "é").replace("rs", "r");
								}
								tvOnline.setText(Html.fromHtml(txt));
							}
						}
					});
					// Arrêt du serveur UDP
					udp.stop();
				}
			});
			String login = PreferenceManager.getDefaultSharedPreferences(activity).getString("login", "none");
			udp.start(0);
			udp.send("11;;"+Game.mModel.getPlayerLogin()+";;"+Build.MODEL+";;"+login);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			udp.stop();
		}
	}
}
