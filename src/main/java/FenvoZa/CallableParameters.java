package FenvoZa;

import java.util.ArrayList;

/** The parameters of a procedure call, in the order of the call. */
public class CallableParameters extends ArrayList<ParameterInfo> {
}
