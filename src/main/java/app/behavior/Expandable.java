package app.behavior;

/** Interface for components that can be 'expanded' to reveal additional content. */
public interface Expandable {

  /** Whether the expandable component is currently expanded. */
  boolean isExpanded();
}
