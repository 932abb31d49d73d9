package com.cymelia.parc.pda.graph.weightedmatching;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.Random;

/** <p>
    WeightedBipartiteGraphImpl - a weighted bipartite undirected graph
    </p>*/
public class WeightedBipartiteGraphImpl extends BipartiteGraphImpl 
        implements WeightedBipartiteGraph
    {
    /**
     * Text of the last 'c' line read before the first 'a' line, or the comment passed to setGraph;
     * returned by getComment().
     */
    String comment;
    /** long weights for all fromSize by toSize edges.  Fixed length.
        Weights accessed using edge numbers for primary edges. */
    public long[] edgeWeights;

    /**
     * Allocates one weight slot for every possible from/to pair, indexed by edge number. For
     * example, 3 by 4 gives 12 slots. Earlier weights are discarded.
     */
    void init(int fromSize, int toSize)
        {
        super.init(fromSize, toSize);
        // Slots for pairs that have no edge keep 0 here, so readers must check edgeTest before
        // trusting a slot.
        edgeWeights = new long[fromSize * toSize];
        }
    
    void init(int fromSize, int toSize, String comment)
        {
        init(fromSize, toSize);
        this.comment = comment;
        }

    /** Generate a random bipartite weighted graph, with fromSize and toSize nodes in
        either partition, and a probability of probability [0,1.0] of edges between
        each pair of fromNodes and toNodes.  Edge weights are longs in the range
        [lowRange, hiRange), with a flat distribution over the range, drawn from
        the given random number generator.*/
    public void generateRandom(int fromSize, int toSize, double probability, 
            long lowRange, long hiRange, Random random)
        {
        // generate random bipartite graph
        super.generateRandom(fromSize, toSize, probability, random);
        // generate random edge weights
        this.edgeWeights = new long[fromSize * toSize];
        // Runs after super.generateRandom has drawn from the same generator, so a given seed
        // reproduces both edges and weights. Every slot gets a weight, present edge or not. With u
        // = nextDouble() in [0,1), lowRange 200 and hiRange 210, u = 0.73 gives floor(7.3) + 200 =
        // 207.
        for (int j = 0; j < fromSize * toSize; j++)
            edgeWeights[j] = (long)(Math.floor(random.nextDouble() * (hiRange - lowRange)) + lowRange);
        }
    
    /** Generate a random bipartite weighted graph, with fromSize and toSize nodes in
        either partition, and a probability of probability [0,1.0] of edges between
        each pair of fromNodes and toNodes.  Edge weights are longs in the range
        [lowRange, hiRange), with a flat distribution over the range.
        randomSeed is used as the seed for the Java Random number generator,
        using Random(long).*/
    public void generateRandom(int fromSize, int toSize, double probability, 
            long lowRange, long hiRange, long randomSeed)
        {
        // Random(long) is deterministic, so equal seeds give equal graphs.
        generateRandom(fromSize, toSize, probability, lowRange, hiRange, new Random(randomSeed));
        }

    /** Generate a random bipartite weighted graph, with fromSize and toSize nodes in
        either partition, and a probability of probability [0,1.0] of edges between
        each pair of fromNodes and toNodes.  Edge weights are longs in the range
        [lowRange, hiRange), with a flat distribution over the range.
        The random number generator is created with Random().*/
    public void generateRandom(int fromSize, int toSize, double probability, long lowRange, long hiRange)
        {
        generateRandom(fromSize, toSize, probability, lowRange, hiRange, new Random());
        }


    /** Generate a random complete bipartite weighted graph, with fromSize and toSize nodes in
        either partition.  Edge weights are longs in the range
        [lowRange, hiRange), with a flat distribution over the range.
        The random number generator is created with Random().*/
    public void generateRandom(int fromSize, int toSize, long lowRange, long hiRange)
        {
        // Probability 1.0 requests an edge for every from/to pair.
        generateRandom(fromSize, toSize, 1.0, lowRange, hiRange, new Random());
        }

    /** Generate a random complete  bipartite weighted graph, with fromSize and toSize nodes in
        either partition.  Edge weights are longs in the range [0, 10), with a flat distribution
        over the range.  The random number generator is created with Random().*/
    public void generateRandom(int fromSize, int toSize)
        {
        generateRandom(fromSize, toSize, 1.0, 0, 10, new Random());
        }
    
    /** Return the edge weight for an edge number.
        @param edge edge number (not the node numbers).*/
    public long edgeWeight(int edge)
        {
        // The slot is read without checking that the edge is present. An absent edge still yields
        // whatever value its slot holds.
        return edgeWeights[edge];
        }
    
    /** Set the weight for an edge into the graph.
        @param nodeFrom source of edge.
        @param nodeTo destination of edge.
        @param weight weight to associate with the edge.*/
    public void setEdgeWeight(int nodeFrom, int nodeTo, long weight)
        {
        // The edge is marked present first, so maxEdgeWeight and the traversals see it. nodeTo is
        // a whole-graph node number, so setGraph passes to + fromSize.
        setEdge(nodeFrom, nodeTo);
        edgeWeights[computeEdgeNumber(nodeFrom, nodeTo)] = weight;
        }

    /** Return the largest weight of the edges present in the graph,
        or Long.MIN_VALUE if there are none.*/
    public long maxEdgeWeight()
        {
        long max = Long.MIN_VALUE;
        // Scans every slot but counts only present edges, since absent slots may hold random or
        // zero values.
        for (int edge = 0; edge < edgeWeights.length; edge++)
            if (edgeTest(edge) && (edgeWeights[edge] > max))
                max = edgeWeights[edge];
        return max;
        }
        
    /** Return the smallest weight of the edges present in the graph,
        or Long.MAX_VALUE if there are none.*/
    public long minEdgeWeight()
        {
        long min = Long.MAX_VALUE;
        for (int edge = 0; edge < edgeWeights.length; edge++)
            if (edgeTest(edge) && (edgeWeights[edge] < min))
                min = edgeWeights[edge];
        return min;
        }
        
    /** Return the edge weights in a two-dimensional array [from, to] with
        Missing edges are assigned the missingValue*/
    public long[][] getEdgeWeightMatrix(long missingValue)
        {
        // The matrix is nodeSize by nodeSize and indexed by whole-graph node numbers. With
        // fromSize 2 and toSize 3 it is 5x5, and weights land in columns 2..4.
        int nodeSize = nodeSize();
        long[][] m = new long[nodeSize][nodeSize];
        for (int from = 0; from < nodeSize; from++)
            for (int to = 0; to < nodeSize; to++)
                m[from][to] = missingValue;
        // The fill above must come first, so pairs without an edge keep missingValue.
        for (int from = 0; from < nodeSize; from++)
            {
            int edge = firstEdgeFrom(from);
            while (edge != -1)
                {
                m[from][to(edge)] = edgeWeight(edge);
                edge = siblingAroundFrom(edge);
                }
            }
        return m;
        }
        
    /** Set the graph edges and weights an array of node pairs and weights. */
    public void setGraph(int fromSize, int toSize,  String comment, long[][] m, long missingValue)
        {
        // m is fromSize by toSize with local to indices 0..toSize-1. An entry equal to
        // missingValue means "no edge", so that value cannot be stored as a weight.
        init(fromSize, toSize, comment);
        for (int from = 0; from < fromSize; from++)
            for (int to = 0; to < toSize; to++)
                {
                long value = m[from][to];
                if (value != missingValue)
                    setEdgeWeight(from, to + fromSize, value);
                }
        }

    /** Print a representation of the graph on a PrintStream.
        @param strm the OutputStream returned from System.out() or 
        System.err(), or any other PrintStream.*/
    public void printGraph(PrintStream strm)
        {
        strm.println("========================================");
        // First lists edges leaving each node, then edges entering each node. Nodes with no edges
        // are skipped.
        for (int fromNode = 0; fromNode < nodeSize(); fromNode++)
            {
            int biEdge = firstEdgeFrom(fromNode);
            if (biEdge != -1)
                {
                strm.print("["+fromNode+", *]: ");
                while (biEdge != -1)
                    {
                    strm.print(" ["+fromNode+", "+to(biEdge)+"]/"+edgeWeight(biEdge)+" ");
                    biEdge = siblingAroundFrom(biEdge);
                    }
                strm.println();
                }
            }
        strm.println("----------------------------------------");
        for (int toNode = 0; toNode < nodeSize(); toNode++)
            {
            int biEdge = firstEdgeTo(toNode);
            if (biEdge != -1)
                {
                strm.print("[*, "+toNode+"]: ");
                while (biEdge != -1)
                    {
                    strm.print(" ["+from(biEdge)+", "+toNode+"]/"+edgeWeight(biEdge)+" ");
                    biEdge = siblingAroundTo(biEdge);  }
                strm.println();
                }
            }
        strm.println("========================================");
        }

    /** Read in a graph in the DIMACS weighted bipartite graph format.
        The comment from the graph is available in getComment(). The
        problem type, 'p', is ignored.  Each 'n' input line
        represents a node in the source partition with number [1..fromSize].
        Each 'a' input line
        specifies an edge with numbers from and to, which are
        the node numbers for the source and destination, and weight,
        which is a long weight to associate with the edge.  The
        fromSize, toSize and total nodes in the graph are are 
        available with getFromSize(), getToSize() and nodeSize().  

        A comment line has the form

        c comment-text

        The problem line gives the problem type, n, the number of nodes,
        and m, the number of edges.

        p problem-type n m

        The node lines have the form 

        n int

        where "int" is the node number within the source partition.

        The m edge lines follow. Each line has the form

        a int int long 

        where the first "int" gives the number of the "from" endpoint,
        the second "int" gives the number of the "to" endpoint, and 
        "long" gives the edge weight. Edges are undirected, and 
        only one line (not two) should be used per edge.
        @param fileName name of the file to read*/
    public void readGraphDF(String fileName)
        {
        
		String problem = "";
		String comment = "";
		int nodes = 0;
		int edges = 0;
		int fromSize = 0;

        System.out.println("Reading a weighted bipartite graph from: "+fileName);
        try
            {
            InputStream strm = new FileLocator().inputStreamFromName(fileName);
            // A missing file ends the whole process.
            if (strm == null)
                {
                System.out.println("Error: file not found");
                System.exit(-1);
                }
			BufferedReader br = new BufferedReader(new InputStreamReader(strm));
			try
			{
			StreamTokenizer st = new StreamTokenizer(br);
			// handle end of line specially
			st.eolIsSignificant(true);
			int edgeCount = 0;
			boolean inArcs = false;
			// Set after each p, n and a record. Any token other than a line end before the next
			// EOL is fatal.
			boolean expectingEOL = false;
			// returns TT_EOF at end of stream
			int tok;
			while ((tok = st.nextToken()) != StreamTokenizer.TT_EOF)
				{
				if (tok == StreamTokenizer.TT_EOL)
					{
					expectingEOL = false;
					continue;
					}
				else if (expectingEOL == true)
					{
					System.out.println("Error: expecting EOL");
					System.exit(-1);
					}
				// beginning of a record, should be a word
				if (!(tok == StreamTokenizer.TT_WORD) || !(st.sval.length() == 1))
					{
					System.out.println("Error: expecting a single character at beginning of line");
					System.exit(-1);
					}
				char ucase = st.sval.charAt(0);
				switch (ucase)
					{
					case 'c' :
						// The rest of the line is read through the tokenizer as a single word,
						// using a temporary syntax. A later 'c' line overwrites an earlier one.
						st.resetSyntax();
						st.wordChars(0, 255);
						st.whitespaceChars('\n', '\n');
						st.whitespaceChars('\r', '\r');
						comment = (st.nextToken() == StreamTokenizer.TT_WORD) ? st.sval.substring(1) : "";
						setDefaultSyntax(st);
						break;
					case 'p' :
						problem = getString(st);
						// n counts the nodes of both partitions; the to partition size is later
						// taken as nodes - fromSize.
						nodes = (int)getNumber(st);
						edges = (int)getNumber(st);
                        expectingEOL = true;
						break;
					case 'n' :
						// 'n' lines must number source nodes 1, 2, 3... in order. fromSize counts
						// them, so three lines give fromSize 3.
						int n1 = (int)getNumber(st);
						if (++fromSize != n1)
							{
							System.out.println("Error: expecting from nodes to be 1..fromSize");
							System.exit(-1);
							}
                        expectingEOL = true;
						break;
					case 'a' :
						if (inArcs == false)
							{
							inArcs = true;
                            // The graph is sized at the first arc, so 'p', all 'n' lines and any
                            // wanted comment must come earlier. For example, nodes 7 with three
                            // 'n' lines gives toSize 4.
                            init(fromSize, nodes - fromSize, comment);
							}
						// Arcs are counted against m from the 'p' line; one extra arc is fatal.
						if (++edgeCount > edges)
							{
							System.out.println("Error: more edges than expected");
							System.exit(-1);
							}
						int from = (int)getNumber(st);
						int to = (int)getNumber(st);
						long weight = (long)getNumber(st);
						// File numbers are 1-based whole-graph numbers, with to nodes running
						// fromSize+1..nodes. With fromSize 3, "a 1 4 12" sets edge node 0 to node
						// 3 with weight 12.
						setEdgeWeight(from - 1, to - 1, weight);
                        expectingEOL = true;
						break;
					default:
						break;
					}
				}
			if (inArcs == false)
				init(fromSize, nodes - fromSize, comment);
			// Fewer arcs than the 'p' line declared is fatal too.
			if (edgeCount < edges)
				{
				System.out.println("Error: less edges than expected");
				System.exit(-1);
				}
			}
			finally
			{
            br.close();
            strm.close();
			}
            }
        catch(Exception exc)
            {
            // I/O errors are only printed; the method returns with whatever was read so far.
            exc.printStackTrace();
            }
                    }
		
	/** Restore the syntax that StreamTokenizer(Reader) sets up. */
	private static void setDefaultSyntax(StreamTokenizer st)
		{
		st.resetSyntax();
		st.wordChars('a', 'z');
		st.wordChars('A', 'Z');
		st.wordChars(128 + 32, 255);
		st.whitespaceChars(0, ' ');
		st.commentChar('/');
		st.quoteChar('"');
		st.quoteChar('\'');
		st.parseNumbers();
		}

	/** Get a number from the StreamTokenizer. */
	static double getNumber(StreamTokenizer st)
		{
		try
			{
			// Numbers are parsed as double, so longs beyond 2^53 lose precision when cast. A
			// non-number token yields -1.0 rather than an error.
			int tok = st.nextToken();
			if (tok == StreamTokenizer.TT_NUMBER)
				return st.nval;
			}
		catch(Exception exc)
			{
			exc.printStackTrace();
			}
		return -1.0;
		}
		
	/** Get a String from the StreamTokenizer. */
	static String getString(StreamTokenizer st)
		{
		// Returns null when the next token is not a word.
		try
			{
			int tok = st.nextToken();
			if (tok == StreamTokenizer.TT_WORD)
				return st.sval;
			}
		catch(Exception exc)
			{
			exc.printStackTrace();
			}
		return null;
		}

	public String getComment()
	    {
	    return comment;
	    }
	
    }
