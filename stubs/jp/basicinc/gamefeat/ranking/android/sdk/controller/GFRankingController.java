// Stand-in for the GameFeat ranking service: no ranking server, scores kept in memory, a board written to the log.
package jp.basicinc.gamefeat.ranking.android.sdk.controller;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GFRankingController {
	private static GFRankingController instance;
	private static final Map<String, List<String>> boards = new HashMap<String, List<String>>();

	public static GFRankingController getIncetance(Context context) {
		if (instance == null) {
			instance = new GFRankingController();
		}
		return instance;
	}

	// ids[i] is the board that scores[i] goes to.
	public void sendScore(String[] ids, String[] scores) {
		for (int i = 0; i < ids.length; i++) {
			List<String> board = boards.get(ids[i]);
			if (board == null) {
				board = new ArrayList<String>();
				boards.put(ids[i], board);
			}
			board.add(scores[i]);
			Log.i("GFRanking", "score " + scores[i] + " sent to " + ids[i]);
		}
	}

	public static void show(Context context, String id) {
		List<String> board = boards.get(id);
		Log.i("GFRanking", "board " + id + ": " + (board == null ? "[]" : board));
	}
}
