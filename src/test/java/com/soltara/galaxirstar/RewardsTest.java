package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.item.Ship;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.utils.GalaxIRConstants.ShipProperties;
import com.soltara.galaxirstar.utils.GalaxIRUtils;

import java.util.List;

import org.junit.Test;

/**
 * J6: buying ships into squadrons and selling a squadron, from the solo menu's Rewards.
 */
public class RewardsTest extends GalaxIRTestCase {

	/** The first ship on the screen, bought by btnBuy1. */
	private static final int ROCKER_PRICE = 10000;
	private static final short ROCKER_IDX = 8;

	private void openRewards() {
		click(R.id.btnArcade);
		click(R.id.btnRewards);
	}

	/** Squadron row as the list builds it; the list may have no room on the small test screen. */
	private View squadronRow(int position) {
		ListView lv = view(R.id.lvSquadron);
		return lv.getAdapter().getView(position, null, lv);
	}

	/** Sell button of the first squadron; returns the confirmation it asks for. */
	private AlertDialog sellFirstSquadron() {
		View sell = squadronRow(0).findViewById(R.id.btnSellSquadron);
		assertEquals(View.VISIBLE, sell.getVisibility());
		sell.performClick();
		idle();
		return latestAlertDialog();
	}

	@Test
	public void boughtShipIsStoredAndSoldBack() {
		model().setBank(100000);
		openRewards();
		assertEquals(State.IN_REWARDS, state());
		String emptyPower = text(R.id.tvRwdPower);

		click(R.id.btnBuy1);
		assertEquals(100000 - ROCKER_PRICE, model().getBank());
		assertEquals(ROCKER_IDX, model().getSquadrons().get(0)[0]);
		assertTrue(text(R.id.tvRwdBank).contains(GalaxIRUtils.getMoneyFormattedString(100000 - ROCKER_PRICE)));
		assertNotEquals(emptyPower, text(R.id.tvRwdPower));

		// Leaving the screen stores the squadrons.
		back();
		assertEquals(State.IN_SOLO_GAME, state());
		assertTrue(prefs().getString("squadrons", "").startsWith(ROCKER_IDX + ","));

		click(R.id.btnRewards);
		AlertDialog confirm = sellFirstSquadron();
		assertTrue(confirm.isShowing());
		press(confirm, AlertDialog.BUTTON_POSITIVE);

		// Half the price comes back.
		assertEquals(100000 - ROCKER_PRICE / 2, model().getBank());
		assertEquals(100000 - ROCKER_PRICE / 2, prefs().getInt("canard", -1));
		assertEquals(0, model().getSquadrons().get(0)[0]);
		assertTrue(prefs().getString("squadrons", "").startsWith("0,"));
		assertTrue(text(R.id.tvRwdBank).contains(GalaxIRUtils.getMoneyFormattedString(100000 - ROCKER_PRICE / 2)));
		assertEquals(emptyPower, text(R.id.tvRwdPower));
		assertEquals(View.INVISIBLE, squadronRow(0).findViewById(R.id.btnSellSquadron).getVisibility());
	}

	@Test
	public void shipBoughtAfterARelaunchFlies() throws InterruptedException {
		// A match in the process's first GalaxIR, Exit, then GalaxIR launched again.
		openArcadeSettings();
		startMatch();
		back();
		click(R.id.btnExit);
		press(latestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		controller.pause().stop().destroy();
		startGalaxIR();
		model().setBank(100000);
		openRewards();
		click(R.id.btnBuy1);
		back();
		back();

		// No longer the first opening: the match starts without the help.
		openArcadeSettings();
		click(R.id.btnStartGame);
		assertEquals(State.IN_GAME, state());
		Planet mine = HumanPlayer.getInstance().getPlanets().get(0);
		mine.setShipReserve(30);
		drag(mine, iaPlanets().get(0));
		// The first wave flies the first squadron: the ship bought, then the empty slots' default.
		List<Ship> wave = waitForShips(true, 1);
		assertEquals(ShipProperties.getShipPropertiesByBmpIdx(ROCKER_IDX), wave.get(0).getType());
		assertEquals(ShipProperties.getShipPropertiesByBmpIdx(0), wave.get(1).getType());
	}

	@Test
	public void buyRefusedWhenBankIsShort() {
		model().setBank(ROCKER_PRICE - 1);
		openRewards();
		String power = text(R.id.tvRwdPower);

		click(R.id.btnBuy1);

		assertEquals(galaxIR.getString(R.string.rwd_not_enought_money), latestToast());
		assertEquals(ROCKER_PRICE - 1, model().getBank());
		assertEquals(0, model().getSquadrons().get(0)[0]);
		assertEquals(power, text(R.id.tvRwdPower));
	}

	@Test
	public void buyRefusedWhenEverySlotIsFull() {
		for (int s = 0; s < model().getSquadrons().size(); s++) {
			for (int i = 0; i < model().getSquadrons().get(s).length; i++) {
				model().setSquadron(s, i, ROCKER_IDX);
			}
		}
		model().setBank(100000);
		openRewards();

		click(R.id.btnBuy1);

		assertEquals(galaxIR.getString(R.string.rwd_impossible_to_buy_more), latestToast());
		assertEquals(100000, model().getBank());
	}

	@Test
	public void sellAnsweredNoKeepsTheSquadron() {
		model().setBank(100000);
		openRewards();
		click(R.id.btnBuy1);

		press(sellFirstSquadron(), AlertDialog.BUTTON_NEGATIVE);

		assertEquals(100000 - ROCKER_PRICE, model().getBank());
		assertEquals(ROCKER_IDX, model().getSquadrons().get(0)[0]);
	}
}
