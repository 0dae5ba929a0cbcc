/*
 * start runs init, then execute while canExecute holds; these defaults make start return at once.
 */
package cn.garravan.valririo.checkout.discount3;

public class LoopTask {
    public void start() {
        init();
        while (canExecute()) {
            execute();
        }
    }

    public boolean canExecute() {
        return false;
    }

    public void execute() {
    }

    public void init() {
    }
}
