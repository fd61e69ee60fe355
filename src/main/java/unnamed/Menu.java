package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The script interpreter: runs a /script/*.s file for its GameCanvas host and keeps the script variables.
 *
 * Script format (UTF-8 text, one command a line):
 * <pre>
 *   OPCODE ARG1 ARG2 ...
 * </pre>
 * - OPCODE is a decimal number. 0-31 are the interpreter's own commands (below); 32-146 are handed to
 *   GameCanvas.runCommand with the arguments that follow (ARG1 is index 0).
 * - Arguments are separated by spaces or tabs. An argument holding spaces is written in double quotes
 *   ("这是 一句话"); "" is the empty string. In any argument \n is a line break and \ before any other
 *   character (\" \\) stands for that character. The bare word null (unquoted) is a null string, e.g. for
 *   "no script" in commands 79 and 143.
 * - Ints are decimal; colours are hex without a prefix (ff0000, -1 = off); booleans are true/false or 1/0;
 *   directions are u d l r ru rd ld lu. Every argument a command reads must be written.
 * - Blank lines and lines whose first non-blank character is # are ignored.
 *
 * The interpreter's own commands:
 * <pre>
 *   0                          end: the script ends here (as it does after its last line)
 *   1  NAME VALUE              set variable NAME to the int VALUE
 *   2  NAME VALUE              add the int VALUE (may be negative) to variable NAME
 *   3  LABEL                   a jump target; does nothing itself
 *   4  LABEL                   go on after label LABEL
 *   5  NAME OP VALUE LABEL     if variable NAME OP VALUE holds, go on after LABEL
 *                              (OP is one of == != &lt; &lt;= &gt; &gt;=)
 * </pre>
 * Variables are ints, global to all scripts, 0 until set, cleared by a new game and kept in the save game.
 * The game writes lastchoice (a choice's answer, -1 cancelled), lastvalue (commands 66 67 89 90 91 111 146),
 * fly and DouQiReduce; it reads st (the story stage) for the shops.
 *
 * A script runs from load (and from each resume) until a command pauses it (the host's pauseScript) or it
 * ends. The host's script mode (getState/setState) is 1 while running, 2 while paused, 0 when the script
 * has ended and 3 when it was stopped; at 0 and 3 the host loads the next pending script.
 */
public class Menu {
    private static final byte ENDED = 0;
    private static final byte RUNNING = 1;
    private static final byte PAUSED = 2;
    private static final byte STOPPED = 3;

    private static Hashtable variables = new Hashtable();

    private GameCanvas host;
    private String path;
    private int[] ops = new int[0];
    private String[][] args;
    private int[] lineNumbers;
    private Hashtable labels;
    private int next;
    private boolean running;

    public Menu(GameCanvas host) {
        this.host = host;
    }

    /** Reads the script at resource path and runs it until it pauses or ends. */
    public void load(String path) {
        this.path = path;
        Vector commands = new Vector();
        Vector numbers = new Vector();
        labels = new Hashtable();
        String text = "";
        try {
            InputStream in = getClass().getResourceAsStream(path);
            if (in == null) {
                System.out.println("No Such Script: " + path);
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                text = new String(out.toByteArray(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int line = 0;
        for (int start = 0; start < text.length(); ) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            line++;
            String source = text.substring(start, end).trim();
            start = end + 1;
            if (line == 1 && source.length() > 0 && source.charAt(0) == '\uFEFF') {
                source = source.substring(1).trim();
            }
            if (source.length() == 0 || source.charAt(0) == '#') {
                continue;
            }
            String[] tokens = split(source);
            try {
                Integer.parseInt(tokens[0]);
            } catch (Exception e) {
                System.out.println("Script error " + path + ":" + line + ": bad opcode " + tokens[0]);
                continue;
            }
            commands.addElement(tokens);
            numbers.addElement(new Integer(line));
        }
        int count = commands.size();
        ops = new int[count];
        args = new String[count][];
        lineNumbers = new int[count];
        for (int i = 0; i < count; i++) {
            String[] tokens = (String[]) commands.elementAt(i);
            ops[i] = Integer.parseInt(tokens[0]);
            args[i] = new String[tokens.length - 1];
            System.arraycopy(tokens, 1, args[i], 0, args[i].length);
            lineNumbers[i] = ((Integer) numbers.elementAt(i)).intValue();
            if (ops[i] == 3 && args[i].length > 0) {
                labels.put(args[i][0], new Integer(i));
            }
        }
        next = 0;
        host.setState(RUNNING);
        run();
    }

    /** Called every frame while a script is loaded; carries on only if nothing paused it. */
    public void step() {
        run();
    }

    public void pause() {
        host.setState(PAUSED);
    }

    public void resume() {
        host.setState(RUNNING);
        run();
    }

    public void stop() {
        host.setState(STOPPED);
    }

    // Runs commands until one pauses or stops the script, or it ends. A resume from inside a command
    // only sets the mode: the loop already on the stack carries on.
    private void run() {
        if (running) {
            return;
        }
        running = true;
        while (next < ops.length && host.getState() == RUNNING) {
            int i = next++;
            try {
                if (ops[i] < 32) {
                    execute(ops[i], args[i]);
                } else {
                    host.runCommand(args[i], ops[i]);
                }
            } catch (Throwable e) {
                System.out.println("Script error " + path + ":" + lineNumbers[i] + ": " + e);
                e.printStackTrace();
            }
        }
        running = false;
        if (next >= ops.length && host.getState() == RUNNING) {
            host.setState(ENDED);
        }
    }

    private void execute(int op, String[] a) {
        switch (op) {
            case 0:
                next = ops.length;
                break;
            case 1:
                setVariable(getStringArg(a, 0), getIntArg(a, 1));
                break;
            case 2:
                setVariable(getStringArg(a, 0), getVariable(getStringArg(a, 0)) + getIntArg(a, 1));
                break;
            case 3:
                break;
            case 4:
                jump(getStringArg(a, 0));
                break;
            case 5:
                int value = getVariable(getStringArg(a, 0));
                int other = getIntArg(a, 2);
                String test = getStringArg(a, 1);
                boolean holds;
                if (test.equals("==")) {
                    holds = value == other;
                } else if (test.equals("!=")) {
                    holds = value != other;
                } else if (test.equals("<")) {
                    holds = value < other;
                } else if (test.equals("<=")) {
                    holds = value <= other;
                } else if (test.equals(">")) {
                    holds = value > other;
                } else if (test.equals(">=")) {
                    holds = value >= other;
                } else {
                    throw new IllegalArgumentException("bad comparison " + test);
                }
                if (holds) {
                    jump(getStringArg(a, 3));
                }
                break;
            default:
                throw new IllegalArgumentException("No Method..0x" + Integer.toHexString(op));
        }
    }

    private void jump(String label) {
        Integer target = (Integer) labels.get(label);
        if (target == null) {
            throw new IllegalArgumentException("No Such Label: " + label);
        }
        next = target.intValue() + 1;
    }

    // Splits a line at spaces and tabs; "..." groups, \n is a line break, \x is x, a bare null is null.
    private static String[] split(String line) {
        Vector tokens = new Vector();
        int i = 0;
        int length = line.length();
        while (i < length) {
            char c = line.charAt(i);
            if (c == ' ' || c == '\t') {
                i++;
                continue;
            }
            boolean quoted = c == '"';
            if (quoted) {
                i++;
            }
            StringBuffer token = new StringBuffer();
            while (i < length) {
                c = line.charAt(i++);
                if (c == '\\' && i < length) {
                    c = line.charAt(i++);
                    token.append(c == 'n' ? '\n' : c);
                } else if (quoted ? c == '"' : (c == ' ' || c == '\t')) {
                    break;
                } else {
                    token.append(c);
                }
            }
            String s = token.toString();
            tokens.addElement(!quoted && s.equals("null") ? null : s);
        }
        String[] result = new String[tokens.size()];
        tokens.copyInto(result);
        return result;
    }

    /** Clears every variable (new game, and before a save game is loaded). */
    public static void reset() {
        variables.clear();
    }

    public static void setVariable(String name, int value) {
        variables.put(name, new Integer(value));
    }

    /** The variable's value, 0 if it was never set. */
    public static int getVariable(String name) {
        Integer value = (Integer) variables.get(name);
        return value == null ? 0 : value.intValue();
    }

    /** Every variable as name, Integer value, name, Integer value, ... for the save game. */
    public static Object[] getFlagPairs() {
        Object[] pairs = new Object[variables.size() * 2];
        int i = 0;
        for (Enumeration e = variables.keys(); e.hasMoreElements(); i += 2) {
            pairs[i] = e.nextElement();
            pairs[i + 1] = variables.get(pairs[i]);
        }
        return pairs;
    }

    public static String getStringArg(String[] args, int index) {
        return args[index];
    }

    public static int getIntArg(String[] args, int index) {
        return Integer.parseInt(args[index]);
    }

    public static int getRadixIntArg(String[] args, int index, int radix) {
        return Integer.parseInt(args[index], radix);
    }

    public static boolean getBoolArg(String[] args, int index) {
        return args[index].equalsIgnoreCase("true") || args[index].equals("1");
    }
}
