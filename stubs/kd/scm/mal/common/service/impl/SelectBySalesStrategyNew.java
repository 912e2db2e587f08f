// Stand-in for the mall module's auto-load by sales of the new main page: the same rule as SelectBySalesStrategy.
package kd.scm.mal.common.service.impl;

public class SelectBySalesStrategyNew extends SelectBySalesStrategy {
}
