/* Stand-in for Minecraft's MatrixStack (intermediary class_4587, Mojang PoseStack): a stack of joml
   position matrices with push, pop, translate and scale, so the stand-in DrawContext can place what
   it records where the screen put it. */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f()));
    }

    /** push() */
    public void method_22903() {
        stack.push(new class_4665(new Matrix4f(stack.peek().position)));
    }

    /** pop() */
    public void method_22909() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack is empty");
        stack.pop();
    }

    /** translate(x, y, z) */
    public void method_46416(float x, float y, float z) {
        stack.peek().position.translate(x, y, z);
    }

    /** scale(x, y, z) */
    public void method_22905(float x, float y, float z) {
        // Only the position matrix is scaled: the game's entry also scales a normal matrix, which
        // entries here lack.
        stack.peek().position.scale(x, y, z);
    }

    /** peek() */
    public class_4665 method_23760() {
        return stack.peek();
    }

    /** MatrixStack.Entry */
    public static final class class_4665 {
        private final Matrix4f position;

        class_4665(Matrix4f position) {
            this.position = position;
        }

        /** getPositionMatrix() */
        public Matrix4f method_23761() {
            return position;
        }
    }
}
