/*
 * Plays looping MIDI music from the resource "/a" followed by the variant number. The static
 * currentPlayer records the last started player, so stopPlaying, called from play and from the
 * main menu, can stop it. The static volume works only as an on/off gate, since play does nothing
 * when it is 0.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer {
	private static Player currentPlayer;
	public static int volume=255;
	private Player player;

	public MidiPlayer(int variant) {
		try {
			player = Manager.createPlayer(new DataInputStream("".getClass()
					.getResourceAsStream(new StringBuffer().append("/a").append(variant).toString())),
					"audio/midi");
		} catch (Exception e) {
			// A null player makes canPlay return false, so play stays silent.
			player = null;
		}
	}

	public static void stopPlaying() {
		if (currentPlayer == null) {
			return;
		}
		if (currentPlayer.getState() == Player.STARTED) {
			try {
				currentPlayer.stop();
				currentPlayer.deallocate();
			} catch (Exception e) {
				currentPlayer = null;
			}
		}
	}

	private boolean canPlay() {
		if (player == null) {
			return false;
		}
		if (volume <= 0) {
			return false;
		}
		stopPlaying();
		return true;
	}

	public void play() {
		if (volume == 0) {
			return;
		}
		if (!canPlay()) {
			return;
		}
		try {
			player.setLoopCount(10000);
			player.realize();
			player.prefetch();
			player.start();
			currentPlayer = player;
		} catch (Exception e) {
		}
	}
}
