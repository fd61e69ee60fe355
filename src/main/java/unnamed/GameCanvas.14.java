package unnamed;

import com.game5a.client.DoMidlet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public class GameCanvas extends Canvas implements KeyHandler, Renderable, Runnable {
    public static boolean active;
    boolean active2;
    String[] itemNames;
    int[] itemCounts;
    int[] itemLevels;
    boolean dirty = false;
    public static String removeSkillLabel = "移除技能：\n";
    public static String gainSilverText = "获得银两：";
    public static String joinTeamText = "加入队伍";
    public static String[] fightRanks = {"斗者", "斗师", "大斗师", "斗灵", "斗王", "斗皇", "斗宗", "斗尊", "斗圣", "斗帝"};
    public static final String[] serverTag = {"n_fei"};
    TextBox infoPanel;
    public static ActionFile buttonImages;
    public String message = null;
    public static byte screenState;
    public int progress;
    private byte savedState3;
    public static Skill[] heroes = new Skill[3];
    public static Vector removedUnits = new Vector();
    public static Vector party = new Vector();
    int curX;
    int selectedIndex3;
    int cursorX;
    public int cursorIndex;
    String currentStatus = null;
    String[] upgradeTexts = null;
    int cooldown;
    int boxWidth2;
    int rewardAmount;
    int dialogIndex;
    public static final TextStyle textStyle = new TextStyle(16777215, 0, (byte) 0);
    public static int goldCount = 0;
    public static int gemCount = 0;
    public static boolean canAutoBuy;
    public static boolean resurrectFlag;
    public static boolean skipAnimation;
    public static boolean phoenixDestroyed;
    public static boolean halfCostFlag = false;
    public static boolean autoBattle = false;
    public static String actionPath = "/action/";
    public BattleScene battleLogic;
    PayDialog payDialog;
    private int payType;
    private String productCode;
    boolean dialogShown;
    private String codeA = "535";
    private String codeB = "022";
    byte promoType;
    String promoText;
    byte savedState2;
    int scrollOffset2;
    boolean hintsEnabled = false;

    public void showPromo(byte promoType) {
        this.promoType = promoType;
        scrollOffset2 = 0;
        String label = "";
        String phone = "0000-00000000";
        switch (this.promoType) {
            case 0:
            	promoText = "●开启全部剧情！学习最强技能“佛怒火莲”!\n●救活这个女人，让她感激你一辈子。\n●超越斗皇强者，打败司徒婉儿。\n●救回梦雪茹，与欣儿双宿双飞。\n●更有大战蛇人，巧夺异火，与美女蛇王共眠。\n●更多精彩剧情等待你的探索\n●成功开启后，重新开始游戏此功能不再要求付费。\n请不要退出游戏回复信息\n";
              	productCode = "01";
            	payType = 4;
            	label = "开启全部剧情";
            	break;
            case 1:
            	int gold = 20000 + (goldCount + 1) * 2000;
            	promoText = "●获取20000两银两，并附赠“当前购买次数×2000”数额银两。\n●本次可获得"+gold+"两。\n●再赠送5000个斗气！\n重新开始游戏，将累计购买次数。\n请不要退出游戏回复信息\n";
            	productCode = "02";
            	payType = 2;
            	label = "获取金钱";
            	break;
            case 2:
            	int gem = 50000 + (gemCount + 1) * 5000;
            	promoText = "●打开斗气礼包，立即获得50000斗气！并附赠“当前购买次数×5000”斗气。\n●本次可获得"+gem+"斗气！\n●再附赠3000两银两。\n重新开始游戏，将累计购买次数。\n请不要退出游戏回复信息\n";
            	productCode = "04";
            	payType = 2;
            	label = "斗气礼包";
            	break;
            case 3:
            	promoText = "●全员阵亡！\n英雄死于小人之手，万分惋惜！不过为时未晚，仅需区区两元，即可全员立刻原地复活！\n●附赠3000两银两！\n●赠送3000个斗气！\n请不要退出游戏回复信息\n";
            	productCode = "03";
            	payType = 2;
            	label = "复活";
            	break;
            case 5:
            	promoText = "●开启斗气化羽！\n●并附赠5000两银两!\n●赠送3000个斗气！\n●载美人，翱翔天际，共闯苍穹！\n成功开启后，重新开始游戏此功能不再要求付费。\n请不要退出游戏回复信息\n";
            	productCode = "05";
            	payType = 2;
            	label = "开启无限飞行";
            	break;
            case 6:
              	promoText = "●斗气消耗减半!\n●斗气炼体，使用绝技，开启八菱晶，激活青莲等等，斗气相关系统消耗减半！\n●附赠战斗掉落双倍金钱！\n●再附赠3000两银两！\n请不要退出游戏回复信息\n";
            	productCode = "06";
            	payType = 2;
            	label = "斗气消耗减半";
            	break;
            case 7:
              	promoText = "●异火满级!\n●无需消耗金钱道具喂养，全部异火直接提升为天阶满级满星，获得异火最强技能，伴君共闯苍穹！\n●再附赠3000两银两！\n请不要退出游戏回复信息\n";
            	productCode = "07";
            	payType = 2;
            	label = "异火满级";
            	break;
            case 8:
              	promoText = "●角色提升一阶（10星）!\n还在为突破境界烦恼吗？立即为角色提升一阶（10星），一日成为天下第一不再是梦!\n●再附赠3000两银两！\n请不要退出游戏回复信息\n";
            	productCode = "08";
            	payType = 2;
            	label = "所有角色提升10级";
            	break;
        }
        dialogShown = false;
        savedState2 = screenState;
       
		payDialog = new PayDialog(
			DoMidlet.instance,
			this,
			codeA,
			codeB,
			productCode,
			"000",
			payType,
			label,
			promoText,
			phone
		);
		screenState = 31;
    }

    public void refreshSkillLevels() {
        if (battleLogic.hasLevelUp) {
            battleLogic.hasLevelUp = false;
            for (int i = 0; i < battleLogic.newSkillIds.length; i++) {
                PlayerState2 playerState = (PlayerState2)party.elementAt(i % party.size());
                if (battleLogic.newSkillIds[i] != -1) {
                	int initialLevel = playerState.level/9;
                	if(initialLevel>0){
                		initialLevel = initialLevel-1;
                	}
                    if (playerState.roleId == battleLogic.newSkillIds[i]) {
                        currentStatus = "从" + GameCanvas.fightRanks[playerState.level / 10 - 1] + "提升到" + GameCanvas.fightRanks[playerState.level / 10];
                        showUnitInfo(playerState.roleId, initialLevel, true);
                    }
                }
            }
        }
    }
    
    public void applyPromo() {
    	switch (promoType) {
    	case 0:
    		/*----------开启剧情----------*/
			setRestart(true);
    		break;
    	case 1: 
    		/*----------金钱礼包----------*/
    		goldCount++;
    		addSilver(20000 + goldCount * 2000);
    	    removeSilver(5000);
    	    saveSettings();
    		break;
    	case 2:
    		/*----------斗气礼包----------*/
    		gemCount++;
    		removeSilver(50000+gemCount*5000);
    	    addSilver(3000);
    		break;
    	case 3:
    		/*----------复活礼包----------*/
    		resurrectFlag = true;
            addSilver(3000);
            removeSilver(3000);
            saveSettings();
            battleLogic.rollInitiative();
    		break;
    	case 5:
    		/*开启无限飞行*/
    		phoenixDestroyed = true;
    		addSilver(5000);
    		removeSilver(3000);
    		saveSettings();
    		break;
    	case 6:
    	    /*斗气消耗减半*/
    		halfCostFlag = true;
    		addSilver(3000);
    		autoBattle = true;
    		saveSettings();
    		try {
				Menu.saveRecord("DouQiReduce",1);
			}catch (Exception e) {
				e.printStackTrace();
			}
    		break;
    	case 7:
    		/*异火满级*/
    		skipAnimation = true;
            for (int i = 0; i < heroes.length; i++){
            	int levelUps = 120;
            	heroes[i].init();
                heroes[i].state.maxLevel = 120;
                heroes[i].state.level = 0;
                for (int count = 0; count < levelUps;count++) {
                	heroes[i].levelUp();
                }
            }
            int count = removedUnits.size();
            removedUnits.removeAllElements();
            for (int i = 0; i < count; i++) {
                addTeamMember(heroes[i].state.id);
            }
            addSilver(3000);
            saveSettings();
            break;
    	case 8:
    		/*角色10级*/
    		active2 = true;
    		addSilver(3000);
            itemNames = new String[party.size()];
            upgradeTexts = new String[party.size()];
            itemCounts = new int[party.size()];
            itemLevels = new int[party.size()];
            for (int i = 0; i < party.size(); i++) {
                itemNames[i] = "";
                upgradeTexts[i] = "";
                itemLevels[i] = -1;
                PlayerState2 player = (PlayerState2)party.elementAt(i);
                int initialLevel = player.level;
                int initialStars = player.level % 10;
                int initialRankIndex = player.level / 10;
                if (initialLevel >= 99) {
                    itemLevels[i] = 1;
                }
                player.addLevels(10, true);
                player.recomputeStats();
                player.rebuildEffects();
                
                int newRankIndex = player.level / 10;
                if (newRankIndex > 0) {
                	--newRankIndex;
                }
                int newStars = player.level % 10;
                itemCounts[i] = newRankIndex;
                this.itemNames[i] = "";
                if (!player.appliedEffects.isEmpty()) {
                    for (int j = 0; j < player.appliedEffects.size(); ++j) {
                        SkillDescriptor skill = (SkillDescriptor)player.appliedEffects.elementAt(j);
                        player.insertEffect(skill);
                       StringBuffer buffer = new StringBuffer();
                       String[] itemNames = this.itemNames;
                        itemNames[i] = buffer.append(itemNames[i]).append("\n<c=7cfa00,000000,1></c>习得").append(skill.toString()).toString();
                    }
                }
                if (initialLevel < 99) {
                    if (initialStars > 0) {
                        upgradeTexts[i] = new StringBuffer().append("从<c=7cfa00,000000,1>").append(initialStars).append("星").append(GameCanvas.fightRanks[initialRankIndex]).append("</c>").append("\n").append("提升到").append("<c=7cfa00,000000,1>").append(newStars).append("星").append(GameCanvas.fightRanks[player.level / 10]).append("</c>").toString();
                    } else if (newStars > 0) {
                        upgradeTexts[i] = new StringBuffer().append("从<c=7cfa00,000000,1>").append(GameCanvas.fightRanks[initialRankIndex]).append("</c>").append("\n").append("提升到").append("<c=7cfa00,000000,1>").append(newStars).append("星").append(GameCanvas.fightRanks[player.level / 10]).append("</c>").toString();
                    } else {
                        upgradeTexts[i] = new StringBuffer().append("从<c=7cfa00,000000,1>").append(GameCanvas.fightRanks[initialRankIndex]).append("</c>").append("\n").append("提升到").append("<c=7cfa00,000000,1>").append(GameCanvas.fightRanks[player.level / 10]).append("</c>").toString();
                    }
                } else {
                    upgradeTexts[i] = "等级已满";
                }
            }
            break;
    	}
    }

    public void setRestart(boolean isRestart) {
        canAutoBuy = isRestart;
        saveSettings();
        savedState3 = 31;
        screenState = 5;
        resumeScript();
    }

    public void initTrainPanel() {
		if ( GameCanvas.buttonImages == null ) {
        	String[] ts = {
        		"anjian"};
        	GameCanvas.buttonImages = loadAnimation(GameCanvas.actionPath, "anjian", ts);
		}
		infoPanel = new TextBox("<c=ff0000,000000,1> 0 键</c>使用斗气炼体\n强化全队属性", 220, Screen.largeFont, GameCanvas.textStyle, (byte) 0);
        int h = infoPanel.getLineCount()*Screen.largeFont.getHeight();
        infoPanel.resize(h, Screen.largeFont.getHeight(), 2);
        screenState = 26;
        hintsEnabled = true;
        pauseScript();
	}

    public void onDialogClosed(boolean payResult) {
         if (payResult) {
             screenState = savedState2;
             applyPromo();
             resumeMusic();
         } else {
	            screenState = savedState2;
	            if(promoType == 3){
	            	if(savedState2==20){
	            		battleLogic.resetBattle();
	                    stopScript();                   
	                    resetGameData(); 
	                    loadGameImages();
	            	}
	            }else if(promoType==0){
	            	setRestart(false);
	            }
	            resumeMusic();
        }
     }

    public void showPayDialog() {
         if (!dialogShown) {
             dialogShown = true;
             Display.getDisplay(DoMidlet.instance).setCurrent(this.payDialog);
             payDialog.start(this);
         }
     }

}
