/*
 * Holds one shared constant Boolean flag, fixed at true, for other classes to read.
 */
package tech.talbenor.farmework.init;

public class SystemInit {

    public static final Boolean PRODUCTION_MODEL = true ;  //用来标识是否是生产环境

}
