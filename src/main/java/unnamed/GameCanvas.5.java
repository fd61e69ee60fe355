package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements KeyHandler, Renderable, Runnable {
	public static boolean active;
	boolean active2;
	int[] valueTable;

	boolean paused = false;
	boolean dirty = false;

	public static byte actionType = -1;
	public static String lossHeader = "失去：\n";
	public static String silverLabel = "银两";
	public static String learnSkillText = "习得技能：\n";
	public static String removeSkillLabel = "移除技能：\n";
	public static String gainSilverText = "获得银两：";
	public static String joinTeamText = "加入队伍";
	public static String[] taskChoices = {"接受任务", "拒绝任务"};
	public static String[] itemChoices = {"使用物品", "取消"};

	public static Actor scriptActor;

	int lastSelection = -1;

	int counter = 0;
	int dragOffsetY = 0;
	public static int currentMode = 0;

	public Image huangImage = ImageUtil.loadImage("/pic/huang.png");
	Image background2;
	public static byte screenState;
	public static Actor currentDialog;

	public int pathTimer;
	public int[] pathPoints;
	public int pathStepsLeft;
	private String currentScript;
	private String returnScript;
	private byte savedState3;

	public static GameCanvas instance;
	public static Camera camera;
	static int cameraX;
	static int cameraY;
	int cursor;
	int selectedIndex;
	int pendingIndex;
	boolean isMenuOpen = false;

	public static Attributes[] comboTemplates;
	public static PointTable[] monsterTemplates;
	public static boolean[] unlockedLevels;
	public static boolean[] movedFlags;
	public static boolean[] unlockedSkills;

	public int selectedIndex2 = -1;
	public int attackTargetIndex = -1;
	boolean attacking = false;

	public Actor activeUnit;
	public PlayerState2 player;
	public static Inventory bag;
	public static Vector pendingRemovals = new Vector();
	public boolean followLeader = true;

	public static Vector party = new Vector();
	public static Vector effects = new Vector();
	public static Vector units = new Vector();
	public int savedY;
	public int maxTurns;
	public int pendingAction;
	public static byte difficulty;
	int tickValue;
	int curX;
	int curY;
	Actor focusActor;
	int selectedIndex3;
	int cursorX;
	public int boxHeight;
	public int cursorIndex;
	String currentStatus = null;
	int queuedSound = 0;
	int boxWidth2;

	byte defaultState;
	boolean canFly;
	private int lastCellX;
	private int lastCellY;
	public static boolean canAutoBuy;
	public static boolean phoenixDestroyed;
	public static boolean halfCostFlag = false;
	public static boolean boostActivated = false;
	public static boolean autoMove = false;
	int silver = 0;
	public static int counterA = 0;
	int hintsLeft = 0;
	public static Vector globalList = new Vector();

	PotionDef taskTarget;
	TextBox dialogBox;
	ScrollMenu dialogPanel;
	TextBox choiceBox;
	ScrollMenu itemMenu;
	boolean canUseItem;

	private static final int[] bitMasks = {8, 4, 2, 1};

	public static final int[][] moveDeltaX = {
			{-1, -1, -2, -2, 1, 1, 2, 2},
			{-1, -1, -2, -2, 1, 1, 2, 2},
			{0, -1, 0, -1, 0, -1, 0, -1},
			{0, 1, 0, 1, 0, 1, 0, 1}
	};

	public static final int[][] moveDeltaY = {
			{0, -1, 0, -1, 0, -1, 0, -1},
			{0, 1, 0, 1, 0, 1, 0, 1},
			{-1, -1, -2, -2, 1, 1, 2, 2},
			{-1, -1, -2, -2, 1, 1, 2, 2}
	};

	public static String featureLockedText = "该功能尚未开启。";

	BurstEffect dragEffect;

	public void applyItemMenu() {
		if (itemMenu != null) {
			itemMenu.update();
		}
		int handled = 0;
		if (isLeftHeld() || Screen.consumeKey(9, true)) {
			if (actionType == -1) {
				Menu.setInt("lastchoice", itemMenu.getCursor());
			}
			handled = 1;
			if (actionType != -1) {
				if (itemMenu.getCursor() == 0) {
					if (actionType == 3) {
						defaultState = 30;
						if (halfCostFlag) {
							if (bag.score >= 10000) {
								bag.addScore(-10000);
								boostActivated = true;
								showNotice("消耗掉1万斗气,青莲已激活，2倍经验开启！", (byte) 0, (byte) 0, false);
							} else {
								showNotice("斗气不足", (byte) 0, (byte) 0, false);
							}
						} else {
							if (bag.score >= 20000) {
								bag.addScore(-20000);
								boostActivated = true;
								showNotice("消耗掉2万斗气,青莲已激活，2倍经验开启！", (byte) 0, (byte) 0, false);
							} else {
								showNotice("斗气不足", (byte) 0, (byte) 0, false);
							}
						}
						autoMove = false;
					} else {
						screenState = defaultState;
						enterPage(actionType);
					}
				} else if (itemMenu.getCursor() == 1) {
					autoMove = false;
					screenState = defaultState;
				}
			}
		} else if (canUseItem && Screen.consumeKey(10, true)) {
			autoMove = false;
			Menu.setInt("lastchoice", -1);
			handled = 1;
			if (actionType != -1) {
				screenState = defaultState;
			}
		}
		if (handled != 0) {
			choiceBox = null;
			itemMenu = null;
			this.savedState3 = screenState;
			if (actionType == -1) {
				screenState = defaultState;
			}
			if (defaultState != 20) {
				resumeScript();
			}
		}
	}

	public void applyTaskMenu() {
		if (dialogPanel != null) {
			dialogPanel.update();
		}
		if (isLeftHeld() || Screen.consumeKey(9, true)) {
			if (dialogPanel.getCursor() == 0) {
				acceptTask(taskTarget);
			}
			dialogBox = null;
			dialogPanel = null;
			taskTarget = null;
			this.savedState3 = screenState;
			screenState = 5;
			resumeScript();
		}
	}

	public Actor findMovableUnit() {
		for (int k = 0; k < units.size(); k++) {
			GameObject object = (GameObject) units.elementAt(k);
			if (object.direction == 1 || object.direction == 7) {
				Actor unit = (Actor) object;
				if (!unit.invincible && player.isInRange(unit)) {
					return unit;
				}
			}
		}
		return null;
	}

	public Actor findWorkerUnit() {
		for (int k = 0; k < units.size(); k++) {
			GameObject object = (GameObject) units.elementAt(k);
			if (object.direction == 6) {
				Actor unit = (Actor) object;
				if (unit.sprite.typeCode == 60 && !unit.invincible && player.isTargetable(unit)) {
					return unit;
				}
			}
		}
		return null;
	}

	public void handleTouchAction() {
		if (player.state == 0) {
			int handled = 0;
			if (isUpHeld()) {
				player.setDirection((byte) 0);
				handled = 1;
			} else if (isDownHeld()) {
				player.setDirection((byte) 1);
				handled = 1;
			} else if (isRightHeld()) {
				player.setDirection((byte) 2);
				handled = 1;
			} else if (isFireHeld()) {
				handled = 1;
				player.setDirection((byte) 3);
			}
			if (handled != 0) {
				player.setAnimState((byte) 1);
				if (!player.dizzy && !player.paused) {
					player.setPaused(true);
				}
			}
			if (isLeftHeld()) {
				if (player.animState == 0) {
					Actor unit = findMovableUnit();
					if (unit != null && (unit.state == 0 || unit.state == 2)) {
						if (selectActiveUnit(unit)) {
							if (unit.kind == 59) {
								isMenuOpen = true;
								applyFlags(monsterTemplates[activeUnit.templateIndex].flags, true);
								if (monsterTemplates[activeUnit.templateIndex].xCoords.length > 0 && monsterTemplates[activeUnit.templateIndex].yCoords.length > 0) {
									for (int k = 0; k < monsterTemplates[activeUnit.templateIndex].xCoords.length; k++) {
										setCellFlag(monsterTemplates[activeUnit.templateIndex].xCoords[k], monsterTemplates[activeUnit.templateIndex].yCoords[k], true);
									}
								}
								if (monsterTemplates[activeUnit.templateIndex].altXCoords != null && monsterTemplates[activeUnit.templateIndex].altXCoords.length > 0 && monsterTemplates[activeUnit.templateIndex].altYCoords.length > 0) {
									for (int k = 0; k < monsterTemplates[activeUnit.templateIndex].altXCoords.length; k++) {
										showPrizeMessage(monsterTemplates[activeUnit.templateIndex].altXCoords[k], monsterTemplates[activeUnit.templateIndex].altYCoords[k], true);
									}
								}
								unlockedLevels[activeUnit.templateIndex] = true;
								removeNpcSprites(activeUnit);
								isMenuOpen = false;
							} else {
								startAnimation(activeUnit.actionIndex, 4, 0);
								attacking = true;
							}
						} else {
							player.interactWith(unit);
							if (unit.dialogText != null) {
								unit.interact(player);
								showDialogText(unit.dialogText);
							}
						}
					}
				}
			} else if (Screen.consumeKey(12, true)) {
				if (player.dizzy) {
					int fits = 1;
					int unitX = player.posX;
					int unitY = player.posY;
					int minCellX = unitX / camera.cellWidth;
					int minCellY = unitY / camera.cellHeight;
					int maxCellX = (unitX + player.width) / camera.cellWidth;
					int maxCellY = (unitY + player.height) / camera.cellHeight;
					for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
						for (int cellY = minCellY; cellY <= maxCellY; cellY++) {
							if (!camera.isWalkable(cellX, cellY)) {
								fits = 0;
								break;
							}
						}
					}
					if (fits != 0) {
						setFlying(false);
					} else {
						addMessage("此处不能降落");
					}
				} else if (difficulty == 0) {
					addMessage(featureLockedText);
				} else if (difficulty == 1) {
					if (canFly) {
						setFlying(true);
					} else {
						addMessage("当前场景不可以飞行");
					}
				} else if (difficulty == 2) {
					if (canFly) {
						if (phoenixDestroyed) {
							setFlying(true);
						} else {
							addMessage("羽翼已经被烧毁，请到藏宝阁为它购买化形丹修复!");
						}
					} else {
						addMessage("当前场景不可以飞行");
					}
				}
			} else if (Screen.consumeKey(11, true)) {
				trainUnits();
			} else if (Screen.consumeKey(18, true)) {
				useQueuedItem(((QueuedItem) globalList.elementAt(0)).entry.name, (byte) 0);
			}
		}
	}

	public String buildStatCapWarning(PlayerState2 state) {
		state.recomputeStats();
		String warning = "";
		if (state.maxHp >= 99899) {
			warning = new StringBuffer().append(warning).append("生命值上限为99999，超过不会再提升！\n").toString();
		}
		if (state.maxMp >= 99899) {
			warning = new StringBuffer().append(warning).append("真气值上限为99999，超过不会再提升！\n").toString();
		}
		if (state.maxDefense >= 9989) {
			warning = new StringBuffer().append(warning).append("攻击上限为9999,超过不会再提升！\n").toString();
		}
		if (state.maxSpeed >= 9989) {
			warning = new StringBuffer().append(warning).append("防御上限为9999,超过不会再提升！\n").toString();
		}
		if (state.maxMagic >= 99) {
			warning = new StringBuffer().append(warning).append("暴击上限为100,超过不会再提升！\n").toString();
		}
		if (state.maxLuck >= 99) {
			warning = new StringBuffer().append(warning).append("闪避上限为100,超过不会再提升！\n").toString();
		}
		return warning;
	}

	public void trainUnits() {
		if (bag.score < 3000 && (!halfCostFlag || bag.score < 1500)) {
			if (canAutoBuy) {
				try {
					instance.showYesNo("斗气不足！是否购买？", BattleScene.yesNo, true);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				showNotice("斗气不足", (byte) 0, (byte) 0, false);
			}
		} else {
			bag.addScore(-3000);
			PlayerState2[] members = new PlayerState2[party.size()];
			party.copyInto(members);
			silver++;
			if (silver >= 10) {
				silver = 0;
				counterA++;
				hintsLeft = members.length;
			}

			for (int i = 0; i < members.length; i++) {
				queuedSound++;
				currentStatus = "斗气炼体";
				showUnitInfo(members[i].actionIndex, 9, true);
				String warning = buildStatCapWarning(members[i]);
				if (warning.length() > 0) {
					showNotice(warning, (byte) 0, (byte) 0, false);
				}
			}
		}
	}

	public boolean selectActiveUnit(Actor unit) {
		if (unit.kind == 59) {
			if (unit.templateIndex >= 0) {
				this.activeUnit = unit;
				return true;
			}
		} else if (unit.kind == 46) {
			movedFlags[unit.templateIndex] = true;
			selectedIndex2 = 0;
			attackTargetIndex = unit.templateIndex;
			this.activeUnit = unit;
			return true;
		}
		return false;
	}

	public void updateAttack() {
		if (attacking) {
			if (selectedIndex2 < 4 && activeUnit.arrived) {
				selectedIndex2++;
			} else if (selectedIndex2 >= 4 && activeUnit.arrived) {
				attacking = false;
				movedFlags[attackTargetIndex] = true;
				removeNpcSprites(activeUnit);
			}
		}
	}

	public static byte computeFacing(Actor unit) {
		int cellX = (unit.posX + unit.width / 2) / camera.cellWidth;
		int cellY = (unit.posY + unit.width / 2) / camera.cellHeight;
		// weighted sums of the walkable probe cells on either side of the heading
		int scoreA = 0;
		int scoreB = 0;
		for (int k = 0; k < 8; k++) {
			int nx = cellX + moveDeltaX[unit.facing][k];
			int ny = cellY + moveDeltaY[unit.facing][k];
			if (nx >= 0 && ny >= 0 && nx < camera.cols && ny < camera.rows) {
				if (camera.isWalkable(nx, ny)) {
					if (k < 4) {
						scoreA += bitMasks[k];
					} else {
						scoreB += bitMasks[k - 4];
					}
				}
			}
		}

		if (scoreA < 11 && scoreB < 11) {
			return -1;
		} else if (unit.facing == 0 || unit.facing == 1) {
			if (scoreA >= scoreB) {
				return 2;
			} else {
				return 3;
			}
		} else if (unit.facing == 2 || unit.facing == 3) {
			if (scoreA >= scoreB) {
				return 0;
			} else {
				return 1;
			}
		} else {
			return -1;
		}
	}

	public static void moveUnitSteps(Actor unit, int steps) {
		byte facing = computeFacing(unit);
		if (facing >= 0) {
			int dx = 0;
			int dy = 0;
			switch (facing) {
				case 0:
					dy = -steps;
					break;
				case 1:
					dy = steps;
					break;
				case 2:
					dx = -steps;
					break;
				case 3:
					dx = steps;
					break;
			}

			if (canMove(unit, dx, dy)) {
				unit.moveBy(dx, dy);
			}
		}
	}

	public void updateEffects() {
		if (!effects.isEmpty()) {
			for (int k = 0; k < effects.size(); k++) {
				BurstEffect effect = (BurstEffect) effects.elementAt(k);
				effect.update();
				if (effect.isComplete()) {
					effects.removeElementAt(k);
				}
			}
		}

		if (screenState == 5) {
			Actor unit = findWorkerUnit();
			if (unit != null) {
				scriptActor = unit;
				Object marker = null;
				counter = scriptActor.posX - cameraX;
				dragOffsetY = scriptActor.posY - cameraY;
				dragEffect = new BurstEffect(counter, dragOffsetY);
				if (dragEffect != null) {
					effects.addElement(dragEffect);
				}

				unlockedSkills[scriptActor.templateIndex] = true;
				removeSprite(scriptActor);
				removeSilver(currentMode);
			}
		}
	}

	public void updatePlayerMovement() {
		if (player.state == 0) {
			if (player.animState == 1) {
				if (followLeader) {
					if (tryMoveUnit(player)) {
						player.resetPath();
					} else {
						moveUnitSteps(player, 4);
					}
				}
				if (!player.dizzy) {
					recordPositionHistory();
				}
			}
			for (int k = 1; k < party.size(); k++) {
				((PlayerState2) party.elementAt(k)).setAnimState(player.animState);
			}
			if (screenState == 5) {
				int tileX = (player.posX + (player.width >> 1)) / camera.cellWidth;
				int tileY = (player.posY + (player.height >> 1)) / camera.cellHeight;
				if (tileX != lastCellX || tileY != lastCellY) {
					lastCellX = tileX;
					lastCellY = tileY;
					String text = getCellLabel(tileX, tileY);
					if (text != null) {
						player.setAnimMode((byte) 0, true);
						showDialogText(text);
					}
				}
			}
		}
	}

	public void recordPositionHistory() {
		if (party.size() == 1) {
			return;
		}
		int[] pos = new int[3];
		pos[0] = player.posX;
		pos[1] = player.posY;
		pos[2] = ((PlayerState2) player).facing;
		if (!pendingRemovals.isEmpty()) {
			int[] last = (int[]) (int[]) pendingRemovals.lastElement();
			if (pos[0] == last[0] && pos[1] == last[1]) {
				return;
			}
		}

		if (pendingRemovals.size() < 20) {
			pendingRemovals.addElement(pos);
		} else {
			pendingRemovals.removeElementAt(0);
			pendingRemovals.addElement(pos);
		}

		// followers replay the leader's recorded positions
		for (int k = 1; k < party.size(); k++) {
			PlayerState2 member = (PlayerState2) party.elementAt(k);
			if (pendingRemovals.size() > 5 * k) {
				int[] histEntry = (int[]) (int[]) pendingRemovals.elementAt(member.historyIndex);
				member.setDirection((byte) histEntry[2]);
				member.posX = histEntry[0];
				member.posY = histEntry[1];
				if (pendingRemovals.size() < 20) {
					member.historyIndex++;
				}
			}
		}
	}

	public void updateEscort() {
		if (currentDialog != null) {
			pathTimer++;
			if (pathTimer >= 30) {
				pathTimer = 0;
				int randomX = ImageUtil.randomInRange(player.posX - Skill.maxLevel, player.posX + Skill.maxLevel);
				int randomY = ImageUtil.randomInRange(player.posY - Skill.maxLevel, player.posY + Skill.maxLevel);
				pathPoints = ImageUtil.computeStep(currentDialog.posX, currentDialog.posY, randomX, randomY, 10);
				pathStepsLeft = ImageUtil.randomInRange(7, 12);
				if (pathPoints[0] > 0) {
					currentDialog.setDirection((byte) 2);
				} else {
					currentDialog.setDirection((byte) 3);
				}
			}
			if (pathStepsLeft > 0) {
				if (pathPoints != null) {
					currentDialog.posX -= pathPoints[0];
					currentDialog.posY -= pathPoints[1];
				}
				pathStepsLeft--;
			}
		}
	}

	public void focusUnit(int index, boolean moveCamera, boolean flag) {
		Actor unit = findNpcSprite(index);
		if (moveCamera) {
			setUnitFocus(unit, flag);
		}
		this.focusActor = unit;
	}

	public boolean hasRecoverableMember() {
		int count = 0;
		for (int k = 0; k < party.size(); k++) {
			if (((PlayerState2) party.elementAt(k)).level >= 99) {
				count++;
			}
		}
		if (count < party.size()) {
			return true;
		} else {
			return false;
		}
	}

	private void updateCamera(Actor unit, boolean snap) {
		if (camera == null) {
			return;
		}
		int centerX = unit.posX + (unit.width >> 1);
		int centerY = unit.posY + (unit.height >> 1);
		int camX;
		if (camera.mapWidth <= 240) {
			camX = 0;
		} else {
			camX = centerX - 120;
			if (camX < 0) {
				camX = 0;
			} else if (camX > camera.mapWidth - 240) {
				camX = camera.mapWidth - 240;
			}
		}
		int camY;
		if (camera.mapHeight <= 320) {
			camY = 0;
		} else {
			camY = centerY - 160;
			if (camY < 0) {
				camY = 0;
			} else if (camY > camera.mapHeight - 320) {
				camY = camera.mapHeight - 320;
			}
		}
		if (snap) {
			cameraX = camX;
			cameraY = camY;
		} else {
			int stepX = 2;
			if (unit.camSpeedX != 0) {
				stepX = Math.abs(unit.camSpeedX);
			}
			if (cameraX < camX) {
				cameraX += stepX;
				if (cameraX > camX) {
					cameraX = camX;
				}
			} else if (cameraX > camX) {
				cameraX -= stepX;
				if (cameraX < camX) {
					cameraX = camX;
				}
			}
			int stepY = 2;
			if (unit.camSpeedY != 0) {
				stepY = Math.abs(unit.camSpeedY);
			}
			if (cameraY < camY) {
				cameraY += stepY;
				if (cameraY > camY) {
					cameraY = camY;
				}
			} else if (cameraY > camY) {
				cameraY -= stepY;
				if (cameraY < camY) {
					cameraY = camY;
				}
			}
		}
		curX = cameraX + 120;
		curY = cameraY + 160;
		camera.setOffset(cameraX, cameraY);
	}

	public void centerCameraOn(int x, int y) {
		if (camera.mapWidth <= 240) {
			cameraX = 0;
		} else {
			cameraX = x - 120;
			if (cameraX < 0) {
				cameraX = 0;
			} else if (cameraX > camera.mapWidth - 240) {
				cameraX = camera.mapWidth - 240;
			}
		}
		if (camera.mapHeight <= 320) {
			cameraY = 0;
		} else {
			cameraY = y - 160;
			if (cameraY < 0) {
				cameraY = 0;
			} else if (cameraY > camera.mapHeight - 320) {
				cameraY = camera.mapHeight - 320;
			}
		}

	}

	public static boolean tryMoveUnit(Actor unit) {
		return canMove(unit, unit.moveDx, unit.moveDy);
	}
}
