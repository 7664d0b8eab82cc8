/*
 * Runs a background thread that opens a TCP link to one of two game servers picked by server_id,
 * sends the request bytes once, then loops until the link breaks. Each pass first writes any
 * pending text from game.MBF, then polls for incoming bytes and hands each chunk to game.IB.
 * Status goes to game.SysN and failures set game.CS to 3. If running is already false once the
 * socket opens, the socket is closed without any exchange.
 */
package ace.game.ui;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class CO extends Thread {

	Socket socket;

	InputStream input;
	OutputStream output;
	int bytesRead = 0;
	boolean connected = false;
	boolean running = true;
	GI game;
	byte[] buffer;

	public CO(GI game, String request) {
		this.game = game;
		// Encoded with the platform default charset; the array is later replaced by the receive
		// buffer.
		buffer = request.getBytes();
		this.start();
	}

	public void run() {
		try {
			// Only server_id 1 to 9 selects the first host and port; 0, negatives and 10 or more
			// select the second.
			if (game.choices.server_id > 0 && game.choices.server_id < 10) {
				socket = new Socket("203.0.113.10", 5555);
			} else
				socket = new Socket("192.168.0.3", 6666);
			if (running) {
				try {
					socket.setSoTimeout(10); // a read waits at most 10 ms, so the loop still sends MBF
					input = socket.getInputStream();
					output = socket.getOutputStream();
					output.write(buffer);
					output.flush();
					game.SysN = "连接成功，通讯中";
					// Reused for every read; game.IB gets bytesRead with it, so only that many
					// leading bytes are new.
					buffer = new byte[5120];//now for receive
					connected = true;
				} catch (Exception e1) {
					// connected stays false here, so the loop is skipped and cleanup runs.
					game.ConF("连接故障");
				}
				while (connected) {
					// Sending before each read means a queued message waits at most about one 10
					// ms read timeout.
					flushOutput();
					//receiving
					try {
						bytesRead = input.read(buffer);
						if (bytesRead < 0)
							throw new EOFException(); // the server closed the link
						game.IB(bytesRead, buffer);
					} catch (SocketTimeoutException e3) {
						// nothing came within 10 ms
					} catch (Exception e2) {
						game.SysN = "连接中断";
						game.CS = 3;
						connected = false;
					}
				}
				flushOutput();
				running = false;
				try {
					input.close();
				} catch (Exception ce) {
				}
				try {
					output.close();
				} catch (Exception ce) {
				}
				try {
					socket.close();
				} catch (Exception ce) {
				}
			} else {
				try {
					socket.close();
				} catch (Exception ce) {
				}
			}
		} catch (Exception e) {
			if (running) {
				game.ConF("连接失败，检查网络设置");
				running = false;
			}
		}
	}

	/**
	 * MBF is cleared only after a successful flush; on failure it stays set and the loop stops.
	 */
	private void flushOutput() {
		try {
			if (game.MBF != null && game.MBF.length() > 0) {
				output.write(game.MBF.getBytes());
				output.flush();
				game.MBF = null;
			}
		} catch (Exception e2) {
			game.SysN = "连接中断";
			game.CS = 3;
			connected = false;
		}
	}

}
