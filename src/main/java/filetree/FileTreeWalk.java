/*
 * Walks a file tree lazily as a Kotlin Sequence, yielding the root and the entries below it that
 * can be listed. The iterator keeps a stack of per-directory states. computeNext steps the top
 * state, pushes a new state for each subdirectory it meets, and pops a state when it returns null.
 * The state class decides whether a directory is yielded before or after its entries, and the
 * constructor fixes the direction and an unbounded depth.
 */
package filetree;

import util.ProductTypeUtil;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.AbstractIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import text.TextJoiner;

public final class FileTreeWalk implements Sequence<File> {
    /**
     * Passed through ProductTypeUtil.ordinal to choose the directory state: 0 selects
     * BottomUpDirectoryState and 1 selects TopDownDirectoryState.
     */
    public final int direction;
    /**
     * Stack depth at which subdirectories are yielded without being entered.
     */
    public final int maxDepth;
    public final File root;

    public static abstract class DirNode {
        public final File root;

        public DirNode(File file) {
            Intrinsics.checkNotNullParameter(file, "root");
            this.root = file;
        }

        /**
         * Returns the next file for this node, or null once it is finished; returning its own root
         * is how the directory itself gets yielded.
         */
        public abstract File step();
    }

    public static abstract class DirectoryState extends DirNode {
        public DirectoryState(File file) {
            super(file);
            Intrinsics.checkNotNullParameter(file, "rootDir");
        }
    }

    public final class FileTreeWalkIterator extends AbstractIterator<File> {
        /**
         * The bottom element is the root's state; each deeper element is the state of a
         * subdirectory of the one below it.
         */
        public final ArrayDeque<DirNode> stack = new ArrayDeque<>();

        public FileTreeWalkIterator() {
            if (FileTreeWalk.this.root.isDirectory()) {
                this.stack.push(createRootState(FileTreeWalk.this.root));
            } else if (FileTreeWalk.this.root.isFile()) {
                this.stack.push(new SingleFileState(FileTreeWalk.this.root));
            } else {
                // the root is neither a directory nor a file
                done();
            }
        }

        /**
         * Steps the state on top of the stack: a directory other than that state's own root gets
         * a state of its own while the stack is below maxDepth, and a finished state is popped.
         */
        @Override
        protected final void computeNext() {
            while (true) {
                DirNode top = this.stack.peek();
                if (top == null) {
                    done();
                    return;
                }
                // Example with the root-first state, where root A holds file f and directory B,
                // and B holds file g. A and f are yielded, B gets a pushed state that yields B
                // then g, and both states then return null and are popped, giving A, f, B, g; the
                // entries-first state gives f, g, B, A.
                File file = top.step();
                if (file == null) {
                    this.stack.pop();
                } else if (file.equals(top.root) || !file.isDirectory()
                        || this.stack.size() >= FileTreeWalk.this.maxDepth) {
                    // Yielded here are the state's own root, any non-directory, and any directory
                    // found once the stack reaches maxDepth; with maxDepth at Integer.MAX_VALUE,
                    // the last case does not arise for real trees.
                    setNext(file);
                    return;
                } else {
                    // The pushed state yields this directory itself as its root, which is why a
                    // state's own root is not pushed again.
                    this.stack.push(createRootState(file));
                }
            }
        }

        public final DirectoryState createRootState(File file) {
            // Any ordinal other than 0 or 1 throws NoWhenBranchMatchedException.
            int i = ProductTypeUtil.ordinal(FileTreeWalk.this.direction);
            if (i == 0) {
                return new BottomUpDirectoryState(file);
            }
            if (i == 1) {
                return new TopDownDirectoryState(file);
            }
            throw new NoWhenBranchMatchedException();
        }

        public final class SingleFileState extends DirNode {
            /**
             * Set on the first step so the file is yielded exactly once.
             */
            public boolean visited;

            public SingleFileState(File file) {
                super(file);
                Intrinsics.checkNotNullParameter(file, "rootFile");
            }

            @Override
            public final File step() {
                if (this.visited) {
                    return null;
                }
                this.visited = true;
                return root;
            }
        }

        /**
         * Yields its root directory first, then each listed entry in listFiles order, so a
         * directory comes before its contents.
         */
        public final class BottomUpDirectoryState extends DirectoryState {
            /**
             * Listed on the second step; null until then, and still null if listing fails.
             */
            public File[] files;
            public int index;
            public boolean rootVisited;

            public BottomUpDirectoryState(File file) {
                super(file);
                Intrinsics.checkNotNullParameter(file, "rootDir");
            }

            @Override
            public final File step() {
                if (!this.rootVisited) {
                    getOuter().getClass();
                    this.rootVisited = true;
                    return root;
                }
                File[] current = this.files;
                if (current != null && this.index >= current.length) {
                    getOuter().getClass();
                    return null;
                }
                if (current == null) {
                    // A null listing, such as for an unreadable directory, or an empty one ends
                    // this state after only the root has been yielded.
                    File[] listFiles = root.listFiles();
                    this.files = listFiles;
                    if (listFiles == null) {
                        getOuter().getClass();
                    }
                    File[] listed = this.files;
                    if (listed == null) {
                        getOuter().getClass();
                        return null;
                    }
                    Intrinsics.checkNotNull(listed);
                    if (listed.length == 0) {
                        getOuter().getClass();
                        return null;
                    }
                }
                File[] remaining = this.files;
                Intrinsics.checkNotNull(remaining);
                // index advances past each entry handed out; the check above ends the state once
                // it reaches files.length.
                int i = this.index;
                this.index = i + 1;
                return remaining[i];
            }
        }

        /**
         * Yields every listed entry first and its root directory last, so a directory comes after
         * its contents.
         */
        public final class TopDownDirectoryState extends DirectoryState {
            public File[] files;
            public int index;
            public boolean rootVisited;
            /**
             * Set when listFiles returns null so the listing is not retried; the state then yields
             * only its root.
             */
            public boolean failed;

            public TopDownDirectoryState(File file) {
                super(file);
                Intrinsics.checkNotNullParameter(file, "rootDir");
            }

            @Override
            public final File step() {
                // Lists the directory on the first step, before anything is yielded.
                if (!this.failed && this.files == null) {
                    getOuter().getClass();
                    File[] listFiles = root.listFiles();
                    this.files = listFiles;
                    if (listFiles == null) {
                        getOuter().getClass();
                        this.failed = true;
                    }
                }
                File[] current = this.files;
                if (current != null) {
                    Intrinsics.checkNotNull(current);
                    if (this.index < current.length) {
                        File[] remaining = this.files;
                        Intrinsics.checkNotNull(remaining);
                        int i = this.index;
                        this.index = i + 1;
                        return remaining[i];
                    }
                }
                // The root comes after the last entry, and the next step returns null so the stack
                // pops this state.
                if (!this.rootVisited) {
                    this.rootVisited = true;
                    return root;
                } else {
                    getOuter().getClass();
                    return null;
                }
            }
        }

        final FileTreeWalk getOuter() {
            return FileTreeWalk.this;
        }
    }

    /**
     * Fixes direction to 2 and maxDepth to Integer.MAX_VALUE, so only the root differs between
     * instances.
     */
    public FileTreeWalk(File file) {
        TextJoiner.checkNotNull(2, "direction");
        this.root = file;
        this.direction = 2;
        this.maxDepth = Integer.MAX_VALUE;
    }

    @Override
    public final Iterator<File> iterator() {
        return new FileTreeWalkIterator();
    }
}
