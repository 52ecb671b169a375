package com.bellano.dwf;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Registry of opcode implementation classes
 */
public class OpCodeRegistry {

    /**
     * There are three separate tables: single-byte opcodes, readable tokens and extended opcodes.
     * Opcode keys are Integer objects.
     */
    private static Hashtable classesByOpCode = new Hashtable(100);
    private static Hashtable classesByToken = new Hashtable(100);
    private static Hashtable classesByExtendedOpCode = new Hashtable(100);

    /**
     * Static initialization block for class OpCodeRegistry.
     */
    static {
        // Runs when the class loads, so every class in registerAll is available before the first
        // lookup.
        registerAll();
    }

    /**
     * Registers an opcode class to an array of byte opcodes. If one opcode is already taken, no action happens.
     * @param opCodes opcode array
     * @param cls opcode implementation
     */
    public static void registerOpCodes(int[] opCodes, Class cls) {
        if (opCodes != null) {
            for (int i = 0; i < opCodes.length; i++) {
                // The first registration wins and later classes with the same code are ignored, so
                // the order in registerAll decides any conflict.
                if (!classesByOpCode.containsKey(new Integer(opCodes[i]))) {
                    classesByOpCode.put(new Integer(opCodes[i]), cls);
                }
            }
        }
    }

    /**
     * Registers an opcode class to an array of token strings. If one token is already taken by another implementation, no action happens.
     * @param tokens token array
     * @param cls opcode implementation
     */
    public static void registerTokens(String[] tokens, Class cls) {
        if (tokens != null) {
            for (int i = 0; i < tokens.length; i++) {
                if (!classesByToken.containsKey(tokens[i])) {
                    classesByToken.put(tokens[i], cls);
                }
            }
        }
    }

    /**
     * Registers an extended opcode class to an array of extended opcodes. If one opcode is already taken, no action happens.
     * @param opCodes opcode array
     * @param cls opcode implementation
     */
    public static void registerExtendedOpCodes(int[] opCodes, Class cls) {
        if (opCodes != null) {
            for (int i = 0; i < opCodes.length; i++) {
                if (!classesByExtendedOpCode.containsKey(new Integer(opCodes[i]))) {
                    classesByExtendedOpCode.put(new Integer(opCodes[i]), cls);
                }
            }
        }
    }

    /**
     * Creates a new instance of opcode implementation by a given byte opcode
     * @param opCode one-byte opcode value
     * @return implementation object
     */
    public static OpCode createOpCode(int opCode) {
        // An unknown code gives null from get, and the call on it throws. That exception, like any
        // failure to instantiate, is caught, so callers get null and must check for it.
        try {
            Class opCls = (Class) classesByOpCode.get(new Integer(opCode));
            return (OpCode) opCls.newInstance();
        } catch (Exception e) { // don't stop processing
        }
        return null;
    }

    /**
     * Creates a new instance of opcode implementation by a given token
     * @param token token
     * @return implementation object
     */
    public static OpCode createOpCodeByToken(String token) {
        try {
            Class opCls = (Class) classesByToken.get(token);
            return (OpCode) opCls.newInstance();
        } catch (Exception e) { // don't stop processing
        }
        return null;
    }

    /**
     * Creates a new instance of opcode implementation by a given extended opcode
     * @param opCode extended opcode value
     * @return implementation object
     */
    public static OpCode createExtendedOpCode(int opCode) {
        try {
            Class opCls = (Class) classesByExtendedOpCode.get(new Integer(opCode));
            return (OpCode) opCls.newInstance();
        } catch (Exception e) { // don't stop processing
        }
        return null;
    }

    private static void registerAll() {
        // Instances are created here only to obtain their Class, and each constructor does run.
        // The listing order decides duplicate codes or tokens.
        registerClass(new CommentOpCode().getClass());
        registerClass(new DefineCompressedDataOpCode().getClass());
        registerClass(new DefineDrawingAuthorOpCode().getClass());
        registerClass(new DefineDrawingBackgroundOpCode().getClass());
        registerClass(new DefineDrawingBoundsOpCode().getClass());
        registerClass(new DefineDrawingCreationTimeOpCode().getClass());
        registerClass(new DefineDrawingCreatorOpCode().getClass());
        registerClass(new DescriptionOpCode().getClass());
        registerClass(new DefineDrawingInformationBlockOpCode().getClass());
        registerClass(new DefineDrawingModificationTimeOpCode().getClass());
        registerClass(new DrawingUnitsOpCode().getClass());
        registerClass(new DefineInitialViewOpCode().getClass());
        registerClass(new DefineMarkerGlyphOpCode().getClass());
        registerClass(new DefineNamedViewOpCode().getClass());
        registerClass(new DefinePlotInfoOpCode().getClass());
        registerClass(new DefineSourceDrawingCreationTimeOpCode().getClass());
        registerClass(new SourceFilenameOpCode().getClass());
        registerClass(new DefineSourceDrawingModificationTimeOpCode().getClass());
        registerClass(new DrawCircleOpCode().getClass());
        registerClass(new DrawContourSetOpCode().getClass());
        registerClass(new DrawEllipseOpCode().getClass());
        registerClass(new DrawGouraudPolytriangleOpCode().getClass());
        registerClass(new DrawImageOpCode().getClass());
        registerClass(new DrawLineOpCode().getClass());
        registerClass(new DrawPolyBezierCurveOpCode().getClass());
        registerClass(new DrawPolylineOpCode().getClass());
        registerClass(new DrawPolyMarkerOpCode().getClass());
        registerClass(new DrawPolytriangleOpCode().getClass());
        registerClass(new DrawTextOpCode().getClass());
        registerClass(new DrawTexturedPolytriangleOpCode().getClass());
        registerClass(new EmbedSourceFileOpCode().getClass());
        registerClass(new CodePageOpCode().getClass());
        registerClass(new SetColorOpCode().getClass());
        registerClass(new SetColorMapOpCode().getClass());
        registerClass(new SetCurrentPointOpCode().getClass());
        registerClass(new SetFillModeOpCode().getClass());
        registerClass(new SetFontOpCode().getClass());
        registerClass(new SetLayerOpCode().getClass());
        registerClass(new LinePatternOpCode().getClass());
        registerClass(new SetLineStyleOpCode().getClass());
        registerClass(new LineWeightOpCode().getClass());
        registerClass(new SetMarkerGlyphOpCode().getClass());
        registerClass(new SetMarkerSizeOpCode().getClass());
        registerClass(new ProjectionOpCode().getClass());
        registerClass(new SetURLLinkOpCode().getClass());
        registerClass(new SetViewportOpCode().getClass());
        registerClass(new SetVisibilityOpCode().getClass());
        registerClass(new EndOfDWFOpCode().getClass());
    }

    private static void registerClass(Class cls) {
        try {
            // Each method is looked up and invoked as static. A class without one of these methods
            // just skips that table.
            Method m = cls.getMethod("getOpCodes", null);
            registerOpCodes((int[]) m.invoke(null, null), cls);
        } catch (Exception e) { // don't stop processing
        }
        try {
            Method m = cls.getMethod("getTokens", null);
            registerTokens((String[]) m.invoke(null, null), cls);
        } catch (Exception e) { // don't stop processing
        }
        try {
            Method m = cls.getMethod("getExtendedBinaryOpCodes", null);
            registerExtendedOpCodes((int[]) m.invoke(null, null), cls);
        } catch (Exception e) { // don't stop processing
        }
    }

}
