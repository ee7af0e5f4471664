/*
 * Pairs each choice with a Boolean: all carries null, the others true and false.
 */
package belvevan.components;

public enum AttackStatus {
	all(null), attacked(true), notattacked(false);

	private Boolean	status;

	private AttackStatus(Boolean status) {
		this.status = status;
	}

	public Boolean getStatus() {
		return status;
	}

}
