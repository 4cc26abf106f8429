/*
 * Runs a Tree as a Task. claims and begin use entry to walk the decision nodes from the main
 * sheet's start up to the first ACT without running anything; tick then drives walk, which keeps
 * moving until an action is still running or an END is reached; done reports and end resets. The
 * shared state is the current node at, the started flag for the current ACT, the calls stack used
 * to return from ANSWER nodes, and the END node in finished. Every call rebinds run first, and at
 * is set only by begin.
 */
package net.jalvetra.friend.nodes;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.task.Gaze;
import net.jalvetra.friend.task.Task;

/**
 * {@link Task}, который идёт по дереву {@link Tree}.
 */
public final class TreeTask implements Task {

    /** Сколько нод за один прогон пройти можно: больше — почти наверняка кольцо. */
    static final int STEP_LIMIT = 256;

    private final Tree tree;
    private final Run run = new Run();

    /** Нода, на которой дело стоит. После {@link #end} — null. */
    private Tree.Node at;

    /** Для {@link Tree.Kind#ACT «действие»}: {@code start} уже позвали — дальше только {@code tick}. */
    private boolean started;

    /** Стек зовов: куда вернуться по «ответу». */
    private final Deque<Tree.Node> calls = new ArrayDeque<>();

    /** Зовы, пройденные от начала до первого «действия». */
    private final Deque<Tree.Node> entryCalls = new ArrayDeque<>();

    /** «Конец», к которому пришёл последний проход {@link #entry}, иначе null. */
    private Tree.Node entryEnd;

    /**
     * Non-null means the run is over: tick then does nothing and done returns true.
     */
    private Tree.Node finished;

    TreeTask(Tree tree) {
        this.tree = tree;
    }

    @Override
    public String name() {
        return tree.name;
    }

    @Override
    public int rank() {
        return tree.rank;
    }

    @Override
    public String doing() {
        // Null means begin found no action or the task has ended.
        if (at == null) {
            return "";
        }
        // An action's own description is shown only after it has started and only when non-empty;
        // otherwise the node's text is shown.
        if (at.kind == Tree.Kind.ACT && started) {
            String doing = at.action.doing();
            if (!doing.isEmpty()) {
                return doing;
            }
        }
        return at.text;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        run.bind(who);
        if (run.level == null) {
            return false; // клиент: решения принимает сервер
        }
        // entry runs every question on the path, so the answer reflects the current state on each
        // call and never starts an action.
        return entry() != null;
    }

    @Override
    public void begin(BoryaEntity who) {
        run.bind(who);
        run.forget(); // подарок прошлого дела не переходит на новое
        at = null;
        started = false;
        finished = null;
        calls.clear();
        Tree.Node first = entry();
        if (first == null) {
            // входа нет: дело сразу считается законченным
            finished = entryEnd;
            return;
        }
        // entryCalls was filled with push, so the innermost call comes first in iteration; addAll
        // appends in that order and pop takes the innermost first, keeping the stack order.
        calls.addAll(entryCalls); // зовы, через которые дошли до входа
        at = first;
    }

    @Override
    public void tick(BoryaEntity who) {
        run.bind(who);
        if (at == null || finished != null) {
            return;
        }
        walk();
        // The entity is turned toward run.lookAt only while a started action does not aim its own
        // gaze and method_5805 is true for the target.
        if (finished == null && at != null && started
                && !at.action.gazes() && run.lookAt != null && run.lookAt.method_5805()) {
            Gaze.глазами(who, run.lookAt);
        }
    }

    @Override
    public boolean done(BoryaEntity who) {
        run.bind(who);
        if (finished != null) {
            //дошли до «конца» — записать в лог
            if (finished.kind == Tree.Kind.END) {
                McFriend.LOGGER.info("Боря: «{}» — дошёл до «{}» (нода {})",
                        tree.name, finished.text, finished.id);
            }
            return true;
        }
        // делать нечего или уровень не серверный
        return at == null || run.level == null;
    }

    @Override
    public void end(BoryaEntity who) {
        run.bind(who);
        if (at != null && at.kind == Tree.Kind.ACT && started) {
            try {
                at.action.stop(run);
            } catch (RuntimeException fault) {
                throw new IllegalStateException(
                        at.where() + ": не убралось за действием", fault);
            }
        }
        Gaze.отпустить(who, run.lookAt);
        at = null;
        started = false;
        finished = null;
        calls.clear();
        run.forget();
    }

    // --- ход по дереву ---

    /**
     * Проходит от начала главного листа до первого «действия».
     *
     * @return это «действие» или {@code null}, если путь пришёл к «концу».
     */
    private Tree.Node entry() {
        entryCalls.clear();
        entryEnd = null;
        Tree.Node node = tree.main.start;
        // steps <= STEP_LIMIT allows 257 nodes, so 257 decision nodes in a row without reaching
        // ACT or END throw below.
        for (int steps = 0; steps <= STEP_LIMIT; steps++) {
            switch (node.kind) {
                case TASK, TAKE -> node = follow(node, "");
                case ASK -> node = follow(node, ask(node));
                case CALL -> {
                    entryCalls.push(node);
                    node = node.target.start;
                }
                case ANSWER -> {
                    if (entryCalls.isEmpty()) {
                        throw new IllegalStateException(
                                node.where() + ": «ответ» без зова — возвращаться некуда");
                    }
                    // Returning follows the CALL node's arrow labelled with this ANSWER's answer,
                    // so the called sheet behaves like a question asked at the CALL node.
                    node = follow(entryCalls.pop(), node.answer);
                }
                case ACT -> {
                    return node;
                }
                case END -> {
                    entryEnd = node;
                    return null;
                }
            }
        }
        throw new IllegalStateException(
                node.where() + ": до первого действия больше " + STEP_LIMIT
                        + " нод подряд — кольцо одними вопросами");
    }

    /**
     * Идёт по дереву, пока не встанет на выполняющееся «действие» или на «конец».
     */
    private void walk() {
        // Created only when an ACT is reached; it records which actions have already started
        // during this tick.
        Set<Tree.Node> startedNow = null;
        for (int steps = 0; steps <= STEP_LIMIT; steps++) {
            Tree.Node node = at;
            switch (node.kind) {
                case TASK, TAKE -> at = follow(node, "");
                case ASK -> at = follow(node, ask(node));
                case CALL -> {
                    calls.push(node);
                    at = node.target.start;
                }
                case ANSWER -> {
                    if (calls.isEmpty()) {
                        throw new IllegalStateException(
                                node.where() + ": «ответ» без зова — возвращаться некуда");
                    }
                    at = follow(calls.pop(), node.answer);
                }
                case ACT -> {
                    //в один тик каждое «действие» стартует только раз
                    if (!started) {
                        if (startedNow == null) {
                            startedNow = new HashSet<>();
                        }
                        // When a finished action leads back to an action already started this
                        // tick, the walk stops with at on that node and started false, so it
                        // starts again next tick instead of spinning.
                        if (!startedNow.add(node)) {
                            return; //дошли второй раз — продолжим в следующем тике
                        }
                        started = true;
                        Step step = act(node, true);
                        if (step.running()) {
                            return;
                        }
                        started = false;
                        // A start that finishes at once moves on in the same tick, so several
                        // quick actions can complete in one tick.
                        at = follow(node, step.outcome());
                    } else {
                        Step step = act(node, false);
                        if (step.running()) {
                            return;
                        }
                        started = false;
                        at = follow(node, step.outcome());
                    }
                }
                case END -> {
                    finished = node;
                    return;
                }
            }
        }
        // Reached only when more than STEP_LIMIT nodes pass in one tick without stopping at a
        // running action or an END.
        throw new IllegalStateException(at.where() + ": за один тик больше " + STEP_LIMIT
                + " нод — кольцо, в котором нечего ждать");
    }

    private String ask(Tree.Node node) {
        try {
            return node.question.ask(run);
        } catch (RuntimeException fault) {
            throw new IllegalStateException(node.where() + ": вопрос упал", fault);
        }
    }

    private Step act(Tree.Node node, boolean first) {
        try {
            return first ? node.action.start(run) : node.action.tick(run);
        } catch (RuntimeException fault) {
            throw new IllegalStateException(node.where() + ": действие упало", fault);
        }
    }

    private Tree.Node follow(Tree.Node node, String answer) {
        // Example: a question returning "no" where only "yes" and "maybe" arrows exist throws here
        // and lists yes, maybe.
        Tree.Node next = node.on.get(answer);
        //ответа, которого нет среди стрелок, дерево восполнить не может
        if (next == null) {
            throw new IllegalStateException(node.where() + ": ответ «" + answer
                    + "», а стрелки с таким ответом нет. Стрелки: " + String.join(", ", node.on.keySet()));
        }
        return next;
    }
}
