/*
 * Holds a task's behaviour graph and checks it before use. A Builder creates named Sheets, each
 * Sheet records nodes and arrows by numeric id, and build resolves the arrows into each Node's on
 * map and each CALL into its target Sheet before wrapping the Tree in a TreeTask. The first sheet
 * created is the main one and must start with a TASK node; other sheets are reached only through
 * CALL nodes. Ids are used only while building; traversal afterwards goes only through the on maps
 * keyed by answer strings.
 */
package net.jalvetra.friend.nodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jalvetra.friend.task.Task;

/**
 * Дерево поведения: листы с нодами и стрелками между ними.
 */
public final class Tree {

    /** Вид ноды. */
    enum Kind {TASK, TAKE, ASK, ACT, END, ANSWER, CALL}

    /** Одна нода в одном листе: номер в листе у неё свой. */
    static final class Node {

        final Sheet sheet;
        final int id;
        final String text;
        final Kind kind;

        /**
         * Only ASK nodes get a question and only ACT nodes get an action; other kinds leave these
         * null, and TreeTask reads each only for the matching kind.
         */
        Question question;
        Action action;

        /** Только «ответ»: с каким ответом вернуться к зову. */
        String answer;

        /** Только «зов»: имя листа. */
        String call;
        /**
         * Filled in by build from call; it stays null for every other kind of node.
         */
        Sheet target;

        /**
         * Outgoing arrows keyed by answer, where the empty answer is the unconditional arrow;
         * build forbids two arrows with the same answer leaving one node.
         */
        final Map<String, Node> on = new LinkedHashMap<>();

        Node(Sheet sheet, int id, String text, Kind kind) {
            this.sheet = sheet;
            this.id = id;
            this.text = text;
            this.kind = kind;
        }

        String where() {
            return "лист «" + sheet.name + "», нода " + id + " («" + text + "»)";
        }
    }

    /**
     * Arrows keep plain ids until build, so they may be declared before the nodes they join.
     */
    private record Arrow(int from, String answer, int to) {
    }

    /** Один лист: ноды и стрелки; первая нода — начало листа. */
    public static final class Sheet {

        final String name;
        final Map<Integer, Node> nodes = new LinkedHashMap<>();
        private final List<Arrow> arrows = new ArrayList<>();
        Node start;

        private Sheet(String name) {
            this.name = name;
        }

        /**
         * Ids need not be consecutive or start at any particular value; the first node added, not
         * the lowest id, becomes start.
         */
        private Node add(int id, String text, Kind kind) {
            Node node = new Node(this, id, text, kind);
            //номер ноды в листе не повторяется
            if (this.nodes.putIfAbsent(id, node) != null) {
                throw new IllegalStateException("лист «" + name + "»: нода " + id + " записана дважды");
            }
            if (this.start == null) {
                this.start = node;
            }
            return node;
        }

        public void task(int id, String text) {
            add(id, text, Kind.TASK);
        }

        public void take(int id, String text) {
            add(id, text, Kind.TAKE);
        }

        public void ask(int id, String text, Question question) {
            add(id, text, Kind.ASK).question = question;
        }

        public void act(int id, String text, Action action) {
            add(id, text, Kind.ACT).action = action;
        }

        public void end(int id, String text) {
            add(id, text, Kind.END);
        }

        public void answer(int id, String text, String answer) {
            add(id, text, Kind.ANSWER).answer = answer;
        }

        public void call(int id, String text, String sheet) {
            add(id, text, Kind.CALL).call = sheet;
        }

        public void arrow(int from, int to) {
            // The empty answer is what TASK and TAKE nodes follow and what Step.DONE yields.
            arrows.add(new Arrow(from, "", to));
        }

        public void arrow(int from, String answer, int to) {
            arrows.add(new Arrow(from, answer, to));
        }
    }

    /**
     * Собирает дело из листов и проверяет их вместе.
     */
    public static final class Builder {

        private final String name;
        private final int rank;
        private final String source;
        private final Map<String, Sheet> sheets = new LinkedHashMap<>();

        private Builder(String name, int rank, String source) {
            this.name = name;
            this.rank = rank;
            this.source = source;
        }

        /**
         * Creation order matters: the first sheet created becomes main in build.
         */
        public Sheet sheet(String name) {
            Sheet sheet = new Sheet(name);
            //имя листа в деле не повторяется
            if (this.sheets.putIfAbsent(name, sheet) != null) {
                throw new IllegalStateException("дело «" + this.name + "»: лист «" + name + "» записан дважды");
            }
            return sheet;
        }

        public Task build() {
            if (this.sheets.isEmpty()) {
                throw new IllegalStateException("дело «" + this.name + "»: ни одного листа");
            }
            //стрелки связывают только ноды своего листа
            for (Sheet sheet : this.sheets.values()) {
                for (Arrow arrow : sheet.arrows) {
                    Node from = sheet.nodes.get(arrow.from());
                    Node to = sheet.nodes.get(arrow.to());
                    if (from == null || to == null) {
                        throw new IllegalStateException("лист «" + sheet.name + "»: стрелка " + arrow.from()
                                + " → " + arrow.to() + " ведёт мимо нод");
                    }
                    // Example: arrow(3, "yes", 5) followed by arrow(3, "yes", 6) fails here, while
                    // arrow(3, "yes", 5) and arrow(3, "no", 6) both land in node 3's on map.
                    if (from.on.putIfAbsent(arrow.answer(), to) != null) {
                        throw new IllegalStateException(
                                from.where() + ": две стрелки «" + arrow.answer() + "»");
                    }
                }
                for (Node node : sheet.nodes.values()) {
                    if (node.kind == Kind.CALL) {
                        // A CALL may name any sheet of this builder, including its own; build does
                        // not look for call cycles.
                        node.target = this.sheets.get(node.call);
                        if (node.target == null) {
                            throw new IllegalStateException(
                                    node.where() + ": зовёт лист «" + node.call + "», а его нет");
                        }
                    }
                    // END and ANSWER must have no outgoing arrows and every other kind needs at
                    // least one, so a walk can stop on a node with no way out only at a terminal.
                    boolean ends = node.kind == Kind.END || node.kind == Kind.ANSWER;
                    if (ends != node.on.isEmpty()) {
                        throw new IllegalStateException(node.where() + (ends
                                ? ": из конца выходит стрелка"
                                : ": из ноды никуда не идёт"));
                    }
                }
            }
            // LinkedHashMap iteration yields the first sheet created, and the check at the top
            // guarantees at least one sheet.
            Sheet main = this.sheets.values().iterator().next();
            // start is null when the main sheet has no nodes, which also fails here.
            if (main.start == null || main.start.kind != Kind.TASK) {
                throw new IllegalStateException(
                        "дело «" + this.name + "»: главный лист начинается не с «дело»");
            }
            return new TreeTask(new Tree(name, rank, source, main));
        }
    }

    public static Builder builder(String name, int rank, String source) {
        return new Builder(name, rank, source);
    }

    final String name;
    final int rank;
    final String source;

    /** Лист, с которого дело начинается: остальные берутся только через «зов». */
    final Sheet main;

    private Tree(String name, int rank, String source, Sheet main) {
        this.name = name;
        this.rank = rank;
        this.source = source;
        this.main = main;
    }
}
