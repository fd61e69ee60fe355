package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements KeyHandler, Renderable, Runnable
{
	public static boolean active;
	boolean active2;
	int[] invTab;
	boolean darkMode = false;
	public static String joinTeamText = "加入队伍";
	public static String leaveTeamText = "离开队伍";
	public static String musicText = "音乐";
	public static String yesText = "是";
	public static final String[] reservedNames = {"n_fei"};
	public String message = null;
	public static byte screenState;
	public byte previousState2;
	public byte nextState;
	public String caption;
	private Image overlayImage;
	public static Actor currentDialog;
	private byte subState;
	int anchorX;
	int anchorY;

	public void setTextLayout(String text, int layout, int x, int y, int width, int height, int spacing)
	{
		layoutMode = (byte) layout;
		int col_size = 0;
		int row_width = 0;
		switch(layoutMode) {
			case 0:
			case 1:{
				col_size = 17;
				lineHeight = 15 + spacing;
				textLines = ImageUtil.wrapText(text, width, col_size);

				if (height % lineHeight != 0) {
					maxPage = height / lineHeight - 1;
				} else {
					maxPage = height / lineHeight;
				}
				break;}
			case 2:
			case 3:{
				col_size = 17;
				lineHeight = 15 + spacing;
				textLines = ImageUtil.wrapText(text, height, col_size);

				if (width % lineHeight != 0) {
					maxPage = width / lineHeight - 1;
				} else {
					maxPage = width / lineHeight;
				}
				break;}

		}
		charIndexes = new int[textLines.length];

		charAlpha = 1;
		lineIndex = 0;
		lineIndex2 = 0;
		scrollOffset = 0;

		boxX = x;
		boxY = y;
		boxWidth = width;
		boxHeight = height;
		dismissable = true;
		if (cursorIndex == 0) {
			cursorIndex = 30;
		}

		if (active22) {
			if (screenState != 22) {
				nextState = screenState;
				screenState = 22;
			}
			pauseScript();
		}

	}

	public void setDisplayParams ( int cursorIdx, int delayVal, int backColorVal, int textColorVal, boolean dismissable, boolean active22) {
		cursorIndex = cursorIdx;
		delay = delayVal;
		this.dismissable = dismissable;
		this.active22 = active22;

		backColor = backColorVal;
		textColor = textColorVal;

	}


	public void clearLayout() {

		textLines = null;
		charIndexes = null;
		cursorIndex = 0;
		delay = 0;
	}

	public static final TextStyle defaultColor = new TextStyle(0xFFFFFF, 0x000000, (byte) 2);

	public void addTeamMember(int idx) {
		if (GameCanvas.removedUnits.isEmpty()) {
			GameCanvas.removedUnits.addElement(heroes[idx]);
		} else {
			boolean differs = false;

			for (int i = 0; i < GameCanvas.removedUnits.size(); i = i + 1) {
				if (((Skill) (GameCanvas.removedUnits.elementAt(i))).state.id != idx) {
					differs = true;
				}

			}

			if (differs && GameCanvas.removedUnits.size() < 3) {
				GameCanvas.removedUnits.addElement(heroes[idx]);
			}

		}

	}

	public void pruneTeamMembers(int idx) {
		if (GameCanvas.removedUnits.isEmpty()) {
			return;
		}

		for (int i = 0; i < GameCanvas.removedUnits.size(); i = i + 1) {
		}
	}

	public ActionFile currentPanel;
	public Image pageImage;

	public void loadActionPage(int idx) {
		String f = roleCards[idx].actionName;
		String[] files;
		files = roleCards[idx].imageNames;

		currentPanel = loadAnimation(actionPath, f, files);


		pageImage = ImageUtil.loadImage(actionPath + "s" + String.valueOf(idx + 1) + imageExt);

		if (screenState != 21) {
			previousState2 = screenState;
		}

		dismissable = false;
		screenState = 21;

		pauseScript();
	}

	public void setMemberState(int idx, int s) {
		if (GameCanvas.removedUnits.isEmpty()) {
			return;
		}

		for (int i = 0; i != GameCanvas.removedUnits.size(); i = i + 1) {
			Skill m = (Skill) (GameCanvas.removedUnits.elementAt(i));

			if (m.state.id == idx) {
				m.state.kind = ((byte) s);
				m.updateCost();

			}

		}

	}

	public void setupUnit(int idx, int template) {
		PlayerState2 m = (PlayerState2) party.elementAt(idx);


		m.template = heroTemplates[template];

		m.equipSlots[0] = m.template.sneakItemChance;
		m.equipSlots[1] = m.template.attackPercentGain;
		m.equipSlots[2] = 7;
		m.equipSlots[3] = 5;
		m.equipSlots[4] = 6;

		m.code = m.template.code;
		m.refreshStats();
		m.reload();
	}

	public void resetUnitState(int idx) {

		PlayerState2.enterStage(idx);


	}

	public boolean blinking;
	public int blinkTimer;
	public int flashDuration;
	public int blinkInterval2;
	Image bannerImage;

	public void showScreenshot(int flashDuration, int blinkInterval) {

		blinking = true;
		blinkTimer = 0;

		this.flashDuration = flashDuration;

		this.blinkInterval2 = blinkInterval;

		bannerImage = ImageUtil.loadImage(imageDirectory + "screenshine" + imageExt);

	}

	int tickCount;
	public int dialogWidth;
	public int dialogHeight;
	public int listWidth;
	Vector pendingMessages = new Vector();
	Vector pendingMessageTitles = new Vector();
	public int baseWidth;
	ItemList itemList2;
	String listTitle;

	public void showMessage(String s, String msg) {
		listWidth = 220;

		// round the box width down to whole font units
		if (listWidth % Screen.largeFont.unitWidth() != 0) {
			listWidth = (listWidth / Screen.largeFont.unitWidth() * Screen.largeFont.unitWidth());
		}


		if (itemList2 == null) {
			itemList2 = new ItemList(msg, listWidth, Screen.largeFont, defaultColor, null);
			listTitle = s;
		} else {
			ItemList l = new ItemList(msg, listWidth, Screen.largeFont, defaultColor, null);
			pendingMessages.addElement(l);
			pendingMessageTitles.addElement(s);
		}


		baseWidth = Screen.largeFont.unitWidth();

		resetNextScrollText();

		BattleScene.autoFight = true;

	}

	public PlayerState2 player;

	public void resetUnits(boolean state) {
		for (int i = 1; i < party.size(); i = i + 1) {
			PlayerState2 p = (PlayerState2) (party.elementAt(i));

			p.active = (!state);
			p.bonusSpare = 0;
			p.setAnimState((byte) 0);
			pendingRemovals.removeAllElements();
			p.posX = player.posX;
			p.posY = player.posY - i;
		}

		if (currentDialog != null) {
			currentDialog.active = (!state);
		}
	}

	public void addScore(int score) {
		bag.score = (bag.score + score);
	}

	int hintsLeft = 0;

	public void showUnitInfo(int teamIndex, int idx, boolean show) {
		PlayerState2 p = (PlayerState2) party.elementAt(teamIndex);

		p.addItemBonus(idx);
		p.recomputeStats();

		String s;

		if (hintsLeft > 0) {
			s = "敏捷提升1点";
			hintsLeft = (hintsLeft - 1);
		} else {
			s = "";
		}


		if (show) {
			showPopup(p.template.name + "\n" + currentStatus + "\n" + getStatText(idx) + "\n" + s, (byte) 0, (byte) 2, false);

			if (hintsEnabled) {
				pauseScript();
			}

		}

	}

	public void showUnitDialog(int teamIndex, int idx, String title, String text, boolean show) {
		PlayerState2 p = (PlayerState2) party.elementAt(teamIndex);

		p.addItemBonus(idx);
		p.recomputeStats();

		if (show) {
			showPopup(p.template.name + title + "\n" + text + "\n" + getStatText(idx), (byte) 0, (byte) 3, false);
			dialogWidth = 180;
			dialogHeight = 180;

			pauseScript();
		}

	}

	public static Inventory bag;

	public String getStatText(int idx) {
		String s = "";

		if (attributeBonuses[idx].hpBonus > 0) {
			s = s + "生命上限<c=06c81d,3c1500,1> + " + attributeBonuses[idx].hpBonus + "</c>\n";
		} else if (attributeBonuses[idx].hpBonus < 0) {
			s = s + "生命上限<c=06c81d,3c1500,1> - " + (-attributeBonuses[idx].hpBonus) + "</c>\n";
		}


		if (attributeBonuses[idx].mpBonus > 0) {
			s = s + "真气上限<c=06c81d,3c1500,1> + " + attributeBonuses[idx].mpBonus + "</c>\n";
		} else if (attributeBonuses[idx].mpBonus < 0) {
			s = s + "真气上限<c=06c81d,3c1500,1> - " + (-attributeBonuses[idx].mpBonus) + "</c>\n";
		}


		if (attributeBonuses[idx].attackBonus > 0) {
			s = s + "攻击上限<c=06c81d,3c1500,1> + " + attributeBonuses[idx].attackBonus + "</c>\n";
		} else if (attributeBonuses[idx].attackBonus < 0) {
			s = s + "攻击上限<c=06c81d,3c1500,1> - " + (-attributeBonuses[idx].attackBonus) + "</c>\n";
		}


		if (attributeBonuses[idx].defenseBonus > 0) {
			s = s + "防御上限<c=06c81d,3c1500,1> + " + attributeBonuses[idx].defenseBonus + "</c>\n";
		} else if (attributeBonuses[idx].defenseBonus < 0) {
			s = s + "防御上限<c=06c81d,3c1500,1> - " + (-attributeBonuses[idx].defenseBonus) + "</c>\n";
		}


		if (attributeBonuses[idx].critBonus > 0) {
			s = s + "暴击上限<c=06c81d,3c1500,1> + " + attributeBonuses[idx].critBonus + "</c>\n";
		} else if (attributeBonuses[idx].critBonus < 0) {
			s = s + "暴击上限<c=06c81d,3c1500,1> - " + (-attributeBonuses[idx].critBonus) + "</c>\n";
		}


		if (attributeBonuses[idx].dodgeBonus > 0) {
			s = s + "闪避上限<c=06c81d,3c1500,1> + " + attributeBonuses[idx].dodgeBonus + "</c>\n";
		} else if (attributeBonuses[idx].dodgeBonus < 0) {
			s = s + "闪避上限<c=06c81d,3c1500,1> - " + (-attributeBonuses[idx].dodgeBonus) + "</c>\n";
		}


		// drop the trailing line break
		return s.substring(0, s.length() - 1);
	}

	public void playMusic(String name) {
		startMusic(name, true);
	}

	public void startMusic(String currentMusic, boolean loop) {
		this.currentMusic = currentMusic;
		if (musicVolume > 0) {
			String s = "/mid/" + currentMusic + ".mid";
			if (midiPlayer == null) {
				midiPlayer = new MusicPlayer(s, "audio/midi", loop);
			} else if (midiPlayer.path.compareTo(s) != 0) {
				midiPlayer.load(s, "audio/midi", loop);
			}
			midiPlayer.setVolume(musicVolume);
			midiPlayer.play();
		}
	}

	public void resumeMusic() {
		if (currentMusic != null) {
			playMusic(currentMusic);
		}
	}

	public void stopMusic() {
		if (midiPlayer != null) {
			midiPlayer.close();
			midiPlayer = null;
		}
	}

	public void loadSettings() {
		RecordStore store = null;
		ByteArrayInputStream stream = null;
		DataInputStream dataStream = null;
		try {
			store = RecordStore.openRecordStore("CangQiongSet", true);
			if (store.getNumRecords() > 0) {
				byte[] record = store.getRecord(1);
				stream = new ByteArrayInputStream(record);
				dataStream = new DataInputStream(stream);
				musicVolume = dataStream.readByte();
				goldCount = dataStream.readInt();
				gemCount = dataStream.readInt();
				canAutoBuy = dataStream.readBoolean();
				phoenixDestroyed = dataStream.readBoolean();
				skipAnimation = dataStream.readBoolean();
				halfCostFlag = dataStream.readBoolean();
				autoBattle = dataStream.readBoolean();
				saveVersion = dataStream.readByte();
				dataStream.close();
			}
		} catch (Exception e) {
			ImageUtil.logException(e);
		} finally {
			try {
				if (dataStream != null) {
					dataStream.close();
				}
				if (stream != null) {
					stream.close();
				}
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void saveSettings() {
		ByteArrayOutputStream stream = null;
		DataOutputStream dataStream = null;
		try {
			RecordStore store = RecordStore.openRecordStore("CangQiongSet", true);
			stream = new ByteArrayOutputStream();
			dataStream = new DataOutputStream(stream);
			dataStream.writeByte(musicVolume);
			dataStream.writeInt(goldCount);
			dataStream.writeInt(gemCount);
			dataStream.writeBoolean(canAutoBuy);
			dataStream.writeBoolean(phoenixDestroyed);
			dataStream.writeBoolean(skipAnimation);
			dataStream.writeBoolean(halfCostFlag);
			dataStream.writeBoolean(autoBattle);
			dataStream.writeByte(saveVersion);
			dataStream.flush();
			stream.flush();
			byte[] data = stream.toByteArray();
			// settings are kept in the first record
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			ImageUtil.logException(e);
		} finally {
			try {
				if (dataStream != null) {
					dataStream.close();
				}
				if (stream != null) {
					stream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void drawMusicPrompt(Graphics graphics) {
		if (background != null) {
			ImageUtil.drawImage(graphics, background, 0, 0, 0);
			ImageUtil.fillAlphaRect(graphics, 0x88000000, 0, 0, 240, 320);
		}
		drawBox(graphics, 0, 0, 240, 320, true);
		Screen.setupGraphics(graphics);
		String s = "是否开启音乐？";
		Screen.largeFont.drawGradientString(graphics, s, 240 - Screen.largeFont.stringWidth(s) >> 1, 128, colorTable, (byte) 0);
		Screen.largeFont.drawString(graphics, "开启", 10, 320 - Screen.largeFont.height() - 5, -1, 0xFF0000FF, (byte) 2);
		String s1 = "关闭";
		Screen.largeFont.drawString(graphics, s1, 240 - Screen.largeFont.stringWidth(s1) - 10, 320 - Screen.largeFont.height() - 5, -1, 0xFF0000FF, (byte) 2);
	}

	public static SkillData[] heroTemplates;

	public static ItemRecord[] attributeBonuses;

	public static PlayerState[] roleCards;

	public static Skill[] heroes = new Skill[3];
	public static Vector removedUnits = new Vector();

	public static Vector pendingRemovals = new Vector();

	public static Vector party = new Vector();

	private Image background;
	int cursor;
	int cursorX;
	int cursorY;
	public byte layoutMode;

	public int boxWidth;
	public int boxHeight;
	public String[] textLines;
	public int charAlpha;
	public int lineIndex;
	public int[] charIndexes;
	public int boxX;
	public int boxY;
	public int maxPage;
	public int lineHeight;
	public int scrollOffset;

	public int textColor = 0xFFFFFF;
	public int backColor = 0;
	public int lineIndex2;
	public int cursorIndex;
	public int delay;
	public boolean dismissable;
	public boolean active22;

	String currentStatus = null;

	int queuedSound = 0;

	public static final int[] colorTable = {
			-1049089, -1049089, -1049089, -1573633, -2622209, -3998721, -5441281, -6950145,
			-8394758, -10364945, -12532512, -14438449, -15622725, -15622725, -15622725
	};

	byte saveVersion;

	public static int goldCount = 0;
	public static int gemCount = 0;
	public static boolean canAutoBuy;
	public static boolean skipAnimation;
	public static boolean phoenixDestroyed;
	public static boolean halfCostFlag = false;
	public static boolean autoBattle = false;

	boolean hintsEnabled = false;

	MusicPlayer midiPlayer;
	String currentMusic;
	int musicVolume;
	public static String imageExt = ".png";
	public static String imageDirectory = "/pic/";
	public static String actionPath = "/action/";

	int bobCounter;
}
