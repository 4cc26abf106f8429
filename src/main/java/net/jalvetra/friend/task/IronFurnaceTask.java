package net.jalvetra.friend.task;
public final class IronFurnaceTask {
  public enum Что {}
}
