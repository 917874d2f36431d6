package in.melvatec.skynetcableprepaidapp.recharge.kyc;

/**
 * Declares no fields, constructors or methods; only the type exists.
 */
public class KYCActivity1 {
}
